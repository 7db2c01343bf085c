package com.welvarix.feature.settings

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.welvarix.core.domain.usecase.ExportBackupUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportBackupAndReport(
    exportBackup: ExportBackupUseCase,
    context: Context,
    uri: Uri,
    messageState: MutableState<String>,
) {
    // Export runs before the write. If export throws, nothing is written, and either step's error
    // becomes the failure message.
    runCatching {
        val json = withContext(Dispatchers.IO) {
            exportBackupJson(exportBackup)
        }
        withContext(Dispatchers.IO) {
            writeBackupFile(context, uri, json)
        }
    }
        .onSuccess {
            messageState.value = "备份已导出"
        }
        .onFailure { error ->
            messageState.value = "导出失败：${error.message ?: "未知错误"}"
        }
}
