/*
 * Merges the observed update channel into locally held check state and runs update checks. The
 * channel shown in state always comes from observeChannel, overwriting the channel field of local.
 */
package com.welvarix.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvarix.core.domain.usecase.CheckUpdateUseCase
import com.welvarix.core.domain.usecase.ObserveUpdateChannelUseCase
import com.welvarix.core.domain.usecase.SetUpdateChannelUseCase
import com.welvarix.core.model.UpdateChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AboutViewModel(
    observeChannel: ObserveUpdateChannelUseCase,
    private val setChannel: SetUpdateChannelUseCase,
    private val checkUpdate: CheckUpdateUseCase,
) : ViewModel() {

    private val local = MutableStateFlow(AboutUiState())

    /**
     * Sharing stops five seconds after the last subscriber leaves; until observeChannel emits,
     * readers see the default state.
     */
    val state: StateFlow<AboutUiState> =
        observeChannel()
            .combine(local) { channel, s -> s.copy(channel = channel) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AboutUiState())

    /**
     * Only persists the choice; state reflects it once observeChannel emits it.
     */
    fun selectChannel(channel: UpdateChannel) {
        viewModelScope.launch { setChannel(channel) }
    }

    fun check(currentVersion: String) {
        // Ignores calls while a check runs; resetting update and message first hides stale
        // results.
        if (local.value.checking) return
        local.update { it.copy(checking = true, update = null, message = null) }
        viewModelScope.launch {
            // A null result sets the up-to-date message; a thrown error is caught and shown with
            // its message or a fallback.
            runCatching { checkUpdate(currentVersion) }
                .onSuccess { info -> local.update { it.copy(checking = false, update = info, message = if (info == null) "已是最新版本" else null) } }
                .onFailure { e -> local.update { it.copy(checking = false, message = "检查更新失败：${e.message ?: "网络错误"}") } }
        }
    }

    fun dismissUpdate() {
        local.update { it.copy(update = null) }
    }

    fun clearMessage() {
        local.update { it.copy(message = null) }
    }
}
