/*
 * Passes a bank id to QuestionBankRepository.confirmAll and returns the Int it yields.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class ConfirmAllQuestionsUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(bankId: String): Int = repository.confirmAll(bankId)
}
