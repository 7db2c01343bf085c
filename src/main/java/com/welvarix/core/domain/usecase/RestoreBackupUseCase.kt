/*
 * Passes a JSON string to restoreBackup and returns its Boolean result unchanged.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class RestoreBackupUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(json: String): Boolean = repository.restoreBackup(json)
}
