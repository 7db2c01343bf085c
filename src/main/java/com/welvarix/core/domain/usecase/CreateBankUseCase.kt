/*
 * Trims surrounding whitespace from name and description before passing both to createBank,
 * returning its String result.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class CreateBankUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(name: String, description: String): String =
        repository.createBank(name.trim(), description.trim())
}
