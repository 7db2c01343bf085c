package com.welvarix.feature.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restoreSettingsFromUri(
    context: Context,
    uri: Uri,
    pendingRestore: MutableState<String?>,
    messageState: MutableState<String?>,
) {
    runCatching {
        // Reads on the IO dispatcher; success only stages the text for restore, and failure shows
        // an error message instead.
        withContext(Dispatchers.IO) { context.contentResolver.readBackupText(uri) }
    }.onSuccess { json ->
        pendingRestore.value = json
    }.onFailure { error ->
        messageState.value = "读取失败：${error.message ?: "未知错误"}"
    }
}
