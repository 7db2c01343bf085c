/*
 * Passes a question id to QuestionBankRepository.confirmQuestion and returns its Boolean result
 * without change.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class ConfirmQuestionUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(questionId: String): Boolean =
        repository.confirmQuestion(questionId)
}
