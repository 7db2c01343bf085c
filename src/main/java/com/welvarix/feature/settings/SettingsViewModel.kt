/*
 * Turns the observed theme into screen state and sends user choices to a use case; a chosen mode
 * reaches state only when observeTheme emits it.
 */
package com.welvarix.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvarix.core.domain.usecase.ObserveThemeUseCase
import com.welvarix.core.domain.usecase.SetThemeUseCase
import com.welvarix.core.model.ThemeMode
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    observeTheme: ObserveThemeUseCase,
    private val setTheme: SetThemeUseCase,
) : ViewModel() {
    val state: StateFlow<SettingsUiState> = observeTheme()
        .map(::SettingsUiState)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SettingsUiState())

    fun selectTheme(mode: ThemeMode) {
        viewModelScope.launch { setTheme(mode) }
    }
}
