/*
 * Delegates a bank id to getMistakes and returns its list of MistakeSummary as is.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class GetMistakesUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(bankId: String) = repository.getMistakes(bankId)
}
