/*
 * Immutable home screen state: a loading flag plus the bank summaries.
 */
package com.welvarix.feature.home

import com.welvarix.core.model.BankSummary

data class HomeUiState(
    val loading: Boolean = true,
    val banks: List<BankSummary> = emptyList(),
) {
    /**
     * Summed on every read; zero when there are no banks.
     */
    val questionCount: Int get() = banks.sumOf { it.questionCount }
}
