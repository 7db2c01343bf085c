/*
 * Forwards a QuestionEdit to updateQuestion and returns its Boolean result, adding no validation
 * of its own.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository
import com.welvarix.core.model.QuestionEdit

class UpdateQuestionUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(edit: QuestionEdit): Boolean = repository.updateQuestion(edit)
}
