/*
 * Holds the library screen's state by combining the observed bank list, the search text and the
 * status of one create-or-import job into a single StateFlow. createBank and importDocument each
 * return early while their own flag is set. Otherwise they set that flag, run their use case in
 * viewModelScope and replace the job state with either the new bank id or an error message. The id
 * and the error stay in the state until consumeCreatedBank or clearCreateError removes them.
 */
package com.welvarix.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvarix.core.domain.usecase.CreateBankUseCase
import com.welvarix.core.domain.usecase.ImportQuestionsUseCase
import com.welvarix.core.domain.usecase.ObserveBanksUseCase
import com.welvarix.core.model.ImportedQuestion
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LibraryViewModel(
    observeBanks: ObserveBanksUseCase,
    private val createBankUseCase: CreateBankUseCase,
    private val importQuestionsUseCase: ImportQuestionsUseCase
) : ViewModel() {
    private val query = MutableStateFlow("")
    private val createState = MutableStateFlow(CreateBankState())

    /**
     * WhileSubscribed(5_000) keeps the upstream flows running for five seconds after the last
     * collector stops. Until the first combined value arrives, collectors get the default
     * LibraryUiState().
     */
    val state: StateFlow<LibraryUiState> = combine(
        observeBanks(),
        query,
        createState
    ) { banks, text, creation ->
        LibraryUiState(
            false,
            query = text,
            banks = banks,
            creating = creation.creating,
            importing = creation.importing,
            createdBankId = creation.createdBankId,
            createError = creation.error
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LibraryUiState())

    fun onQueryChange(value: String) { query.value = value }

    fun createBank(name: String, description: String) {
        // A blank or whitespace-only name returns without any state change, and so does a second
        // call while a create is still running.
        if (name.isBlank() || createState.value.creating) return
        createState.value = CreateBankState(creating = true)
        viewModelScope.launch {
            runCatching {
                createBankUseCase(name, description)
            }.onSuccess { bankId ->
                createState.value = CreateBankState(createdBankId = bankId)
            }.onFailure { error ->
                createState.value = CreateBankState(error = error.message ?: "创建题库失败")
            }
        }
    }

    fun consumeCreatedBank() {
        createState.update { it.copy(createdBankId = null) }
    }

    fun clearCreateError() {
        createState.update { it.copy(error = null) }
    }

    fun importDocument(fileName: String, questions: List<ImportedQuestion>, warnings: List<String> = emptyList()) {
        if (questions.isEmpty() || createState.value.importing) return
        createState.value = CreateBankState(importing = true)
        // With warnings ["a", "b"], "q.docx" becomes "q.docx（a；b）"; with no warnings the label is
        // just the file name.
        val sourceLabel = if (warnings.isEmpty()) fileName else "$fileName（${warnings.joinToString("；")}）"
        viewModelScope.launch {
            runCatching {
                // bankName drops the last extension: "math.xlsx" gives "math", while ".txt" leaves
                // an empty string and falls back to "导入题库"; a name without a dot is kept whole.
                importQuestionsUseCase(
                    bankName = fileName.substringBeforeLast('.').ifBlank { "导入题库" },
                    sourceLabel = sourceLabel,
                    questions = questions
                )
            }.onSuccess { bankId ->
                createState.value = CreateBankState(createdBankId = bankId)
            }.onFailure { error ->
                createState.value = CreateBankState(error = error.message ?: "导入失败")
            }
        }
    }

    fun setImportError(message: String) {
        createState.value = CreateBankState(error = message)
    }
}

private data class CreateBankState(
    val creating: Boolean = false,
    val importing: Boolean = false,
    val createdBankId: String? = null,
    val error: String? = null,
)
