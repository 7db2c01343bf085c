/*
 * Trims only the bank name; the source label and question list reach importQuestions unchanged,
 * and its String result is returned.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository
import com.welvarix.core.model.ImportedQuestion

class ImportQuestionsUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(bankName: String, sourceLabel: String, questions: List<ImportedQuestion>): String =
        repository.importQuestions(bankName.trim(), sourceLabel, questions)
}
