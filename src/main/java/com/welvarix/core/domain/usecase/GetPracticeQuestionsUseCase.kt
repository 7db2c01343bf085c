/*
 * Forwards the bank id and mode string untouched to getPracticeQuestions and returns the resulting
 * PracticeQuestion list.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class GetPracticeQuestionsUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(bankId: String, mode: String) =
        repository.getPracticeQuestions(bankId, mode)
}
