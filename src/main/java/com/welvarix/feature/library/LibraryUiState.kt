package com.welvarix.feature.library

import com.welvarix.core.model.BankSummary

/**
 * State of the Library screen.
 *
 * @property loading whether the question banks are loading
 * @property query the current search query
 * @property banks the question banks
 * @property creating whether a new bank is currently being created
 * @property importing whether a bank is currently being imported
 * @property createdBankId id of a bank that was just created
 * @property createError error from creating a bank, if any
 */
data class LibraryUiState(
    val loading: Boolean = true,
    val query: String = "",
    val banks: List<BankSummary> = emptyList(),
    val creating: Boolean = false,
    val importing: Boolean = false,
    val createdBankId: String? = null,
    val createError: String? = null
) {
    /**
     * Filtered banks based on search query.
     */
    val filteredBanks: List<BankSummary>
        get() {
            // An empty or whitespace-only query returns banks unfiltered.
            if (query.isBlank()) return banks
            // Matches name or description, ignoring case, so "MATH" matches "Basic Math". The
            // query is not trimmed, so any leading or trailing spaces must also match.
            return banks.filter { bank ->
                bank.name.contains(query, ignoreCase = true) ||
                        bank.description.contains(query, ignoreCase = true)
            }
        }

    /** Total questions across all banks. */
    val questionCount: Int get() = banks.sumOf { it.questionCount }
}
