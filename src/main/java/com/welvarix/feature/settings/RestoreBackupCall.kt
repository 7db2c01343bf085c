/*
 * Runs the restore use case on the JSON and returns its Boolean result.
 */
package com.welvarix.feature.settings

import com.welvarix.core.domain.usecase.RestoreBackupUseCase

internal suspend fun restoreBackupCall(
    restoreBackup: RestoreBackupUseCase,
    json: String,
): Boolean {
    return restoreBackup(json)
}
