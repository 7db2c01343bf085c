/*
 * Hands an AttemptRecord to QuestionBankRepository.recordAttempt and returns its Boolean result
 * with no checks of its own.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository
import com.welvarix.core.model.AttemptRecord

class RecordAttemptUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(attempt: AttemptRecord): Boolean = repository.recordAttempt(attempt)
}
