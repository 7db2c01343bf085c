/*
 * Loads one bank's detail and mistakes on request and publishes both as one state, discarding
 * results from a load superseded by a newer call.
 */
package com.welvarix.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvarix.core.domain.usecase.GetBankDetailUseCase
import com.welvarix.core.domain.usecase.GetMistakesUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class BankDetailViewModel(
    private val getBankDetail: GetBankDetailUseCase,
    private val getMistakes: GetMistakesUseCase,
) : ViewModel() {
    private val _state = MutableStateFlow(BankDetailUiState())
    val state: StateFlow<BankDetailUiState> = _state

    /**
     * Id of the most recent load call, compared when a load finishes.
     */
    private var currentBankId: String? = null
    fun load(bankId: String) {
        currentBankId = bankId
        // Clears the previous bank's data at once so it is not shown while loading.
        _state.value = BankDetailUiState(loading = true)
        viewModelScope.launch {
            // The fetches run one after the other; a failed detail fetch leaves detail null and
            // failed mistakes become an empty list, so loading still ends.
            val detail = runCatching { getBankDetail(bankId) }.getOrNull()
            val mistakes = runCatching { getMistakes(bankId) }.getOrDefault(emptyList())
            // Drop results if another bank was requested meanwhile
            if (currentBankId != bankId) {
                return@launch
            }
            _state.value = BankDetailUiState(
                loading = false,
                detail = detail,
                mistakes = mistakes,
            )
        }
    }
}
