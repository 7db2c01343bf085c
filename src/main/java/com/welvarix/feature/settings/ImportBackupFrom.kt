/*
 * Loads backup text from a Uri and passes it to onRead, or an error text to report.
 */
package com.welvarix.feature.settings

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importBackupFrom(
    context: Context,
    uri: Uri,
    onRead: (String) -> Unit,
    report: (String) -> Unit,
) {
    runCatching {
        // Reading runs on the IO dispatcher; the callbacks then run back on the caller's context.
        withContext(Dispatchers.IO) { readBackupFile(context, uri) }
    }.onSuccess { json ->
        onRead(json)
    }.onFailure { error ->
        report("读取失败：${error.message ?: "未知错误"}")
    }
}
