/*
 * Bank detail screen state; the defaults describe a load in progress with nothing fetched.
 */
package com.welvarix.feature.library

import com.welvarix.core.model.BankDetail
import com.welvarix.core.model.MistakeSummary

data class BankDetailUiState(
    val loading: Boolean = true,
    val detail: BankDetail? = null,
    val mistakes: List<MistakeSummary> = emptyList(),
)
