/*
 * Reads the whole document at the Uri as UTF-8 text, and throws IllegalStateException if no input
 * stream opens.
 */
package com.welvarix.feature.settings

import android.content.Context
import android.net.Uri

internal fun readBackupFile(
    context: Context,
    uri: Uri,
): String {
    val input = context.contentResolver.openInputStream(uri)
        ?: error("无法读取备份文件")
    return input.bufferedReader(Charsets.UTF_8).use { it.readText() }
}
