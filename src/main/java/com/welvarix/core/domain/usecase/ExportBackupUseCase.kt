/*
 * Returns the String produced by QuestionBankRepository.exportBackup, with no processing in
 * between.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class ExportBackupUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(): String = repository.exportBackup()
}
