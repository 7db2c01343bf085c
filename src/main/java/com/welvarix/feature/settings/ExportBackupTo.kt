/*
 * Writes the exported backup JSON to the given Uri on the IO dispatcher, then reports success or
 * the error message through report.
 */
package com.welvarix.feature.settings

import android.content.Context
import android.net.Uri

import com.welvarix.core.domain.usecase.ExportBackupUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportBackupTo(
    exportBackup: ExportBackupUseCase,
    context: Context,
    uri: Uri,
    report: (String) -> Unit,
) {
    // Failures from either step, including cancellation, are caught and reported rather than
    // thrown.
    runCatching {
        val json = withContext(Dispatchers.IO) {
            exportBackupJson(exportBackup)
        }
        withContext(Dispatchers.IO) {
            writeBackupFile(context, uri, json)
        }
    }
        .onSuccess {
            report("备份已导出")
        }
        .onFailure { error ->
            report("导出失败：${error.message ?: "未知错误"}")
        }
}
