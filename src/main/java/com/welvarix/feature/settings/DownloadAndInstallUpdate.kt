package com.welvarix.feature.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.welvarix.core.model.UpdateInfo

/**
 * Downloads the update APK then launches the system installer.
 * Reports download progress to [progress].
 * Calls [onDismissUpdate] and clears [installing] once the install call succeeds;
 * on failure clears [installing] and sets [installError].
 */
suspend fun downloadAndInstallUpdate(
    context: Context,
    info: UpdateInfo,
    progress: MutableState<Float>,
    onDismissUpdate: () -> Unit,
    installing: MutableState<Boolean>,
    installError: MutableState<String?>,
) {
    // runCatching also catches cancellation of this coroutine, which then shows as a download
    // failure.
    runCatching {
        UpdateInstaller.download(context, info.downloadUrl, info.version) { p -> progress.value = p }
    }.onSuccess { apkFile ->
        runCatching { UpdateInstaller.install(context, apkFile) }
            .onSuccess { installing.value = false; onDismissUpdate() }
            .onFailure { e ->
                installing.value = false
                // Only a successful install calls onDismissUpdate. Both failure paths set
                // installError, and a null message falls back to fixed text.
                installError.value = "安装失败：${e.message ?: "未知错误"}"
            }
    }.onFailure { e ->
        installing.value = false
        installError.value = "下载失败：${e.message ?: "网络错误"}"
    }
}
