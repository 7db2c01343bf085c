/*
 * Turns the observed library stats stream into screen state, marking loading as finished on each
 * emission.
 */
package com.welvarix.feature.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welvarix.core.domain.usecase.ObserveStatsUseCase

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class StatsViewModel(observeStats: ObserveStatsUseCase) : ViewModel() {

    /**
     * The default loading state shows until the first emission, and the upstream stops five
     * seconds after the last collector leaves.
     */
    val state: StateFlow<StatsUiState> = observeStats()
        .map { StatsUiState(loading = false, stats = it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StatsUiState())
}
