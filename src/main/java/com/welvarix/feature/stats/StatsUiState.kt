/*
 * Holds the stats screen state, starting as loading with all-zero stats until real data arrives.
 */
package com.welvarix.feature.stats

import com.welvarix.core.model.LibraryStats

data class StatsUiState(
    val loading: Boolean = true,
    val stats: LibraryStats = LibraryStats(0, 0, 0, 0, 0, 0, emptyMap()),
)
