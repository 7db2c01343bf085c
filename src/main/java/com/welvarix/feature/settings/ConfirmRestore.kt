package com.welvarix.feature.settings

import com.welvarix.core.domain.usecase.RestoreBackupUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun confirmRestore(
    restoreBackup: RestoreBackupUseCase,
    json: String,
    report: (String) -> Unit,
) {
    // Any exception from the restore, including cancellation, is caught here and ends up in
    // report rather than reaching the caller.
    runCatching {
        withContext(Dispatchers.IO) {
            restoreBackupCall(restoreBackup, json)
        }
    }
        .onSuccess { restored ->
            report(if (restored) "备份已恢复" else "恢复失败")
        }
        .onFailure { error ->
            report("恢复失败：${error.message ?: "未知错误"}")
        }
}
