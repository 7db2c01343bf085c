/*
 * Forwards a bank id to getPracticeStats and returns the PracticeStats it yields unchanged.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class GetPracticeStatsUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(bankId: String) = repository.getPracticeStats(bankId)
}
