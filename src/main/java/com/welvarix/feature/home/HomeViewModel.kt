/*
 * Maps the observed bank list into home state, which starts as the loading default until the first
 * list arrives and is then replaced on each emission.
 */
package com.welvarix.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvarix.core.domain.usecase.ObserveBanksUseCase
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class HomeViewModel(
    observeBanks: ObserveBanksUseCase,
) : ViewModel() {
    /**
     * Upstream is collected only while subscribed and kept for five seconds after the last
     * subscriber leaves.
     */
    val state: StateFlow<HomeUiState> = observeBanks()
        .map { HomeUiState(loading = false, banks = it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeUiState())
}
