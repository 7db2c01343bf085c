/*
 * Returns the backup JSON that the export use case builds.
 */
package com.welvarix.feature.settings

import com.welvarix.core.domain.usecase.ExportBackupUseCase

internal suspend fun exportBackupJson(
    exportBackup: ExportBackupUseCase,
): String {
    return exportBackup()
}
