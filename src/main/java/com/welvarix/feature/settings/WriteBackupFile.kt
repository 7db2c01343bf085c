/*
 * Writes the JSON as UTF-8 bytes to the Uri, and throws IllegalStateException if no output stream
 * opens.
 */
package com.welvarix.feature.settings

import android.content.Context
import android.net.Uri

internal fun writeBackupFile(
    context: Context,
    uri: Uri,
    json: String,
) {
    context.contentResolver.openOutputStream(uri)?.use { stream ->
        stream.write(json.toByteArray(Charsets.UTF_8))
    } ?: error("无法写入目标文件")
}
