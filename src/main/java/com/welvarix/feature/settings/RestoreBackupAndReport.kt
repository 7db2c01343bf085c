package com.welvarix.feature.settings

import androidx.compose.runtime.MutableState

import com.welvarix.core.domain.usecase.RestoreBackupUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restoreBackupAndReport(
    restoreBackup: RestoreBackupUseCase,
    json: String,
    messageState: MutableState<String>,
) {
    // Any exception from the restore, including cancellation, is caught here and ends up in
    // messageState rather than reaching the caller.
    runCatching {
        withContext(Dispatchers.IO) {
            restoreBackupCall(restoreBackup, json)
        }
    }
        .onSuccess {
            messageState.value = "备份已恢复"
        }
        .onFailure { error ->
            messageState.value = "恢复失败：${error.message ?: "未知错误"}"
        }
}
