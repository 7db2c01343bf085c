package com.welvarix.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvarix.core.domain.usecase.ConfirmAllQuestionsUseCase
import com.welvarix.core.domain.usecase.ConfirmQuestionUseCase
import com.welvarix.core.domain.usecase.GetPracticeQuestionsUseCase
import com.welvarix.core.domain.usecase.UpdateQuestionUseCase
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.QuestionEdit
import com.welvarix.core.model.ReviewStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the review screen's question list and sends each change through a use case, then patches
 * the in-memory list on success instead of reloading it.
 */
class ReviewViewModel(
    private val bankId: String,
    private val getQuestions: GetPracticeQuestionsUseCase,
    private val updateQuestion: UpdateQuestionUseCase,
    private val confirmQuestion: ConfirmQuestionUseCase,
    private val confirmAllQuestions: ConfirmAllQuestionsUseCase
) : ViewModel() {

    /**
     * Only this class writes the state; the public state exposes it read-only by type.
     */
    private val _state = MutableStateFlow(ReviewUiState())
    val state: StateFlow<ReviewUiState> = _state

    /**
     * Replaces the whole state when the fetch finishes, so any open editor, saving flag or earlier
     * questions are dropped on both success and failure.
     */
    fun load() {
        // Shows loading and clears a stale error before the asynchronous fetch begins.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching { getQuestions(bankId, "SEQUENTIAL") }
                .onSuccess { list ->
                    // Higher confidence-level ordinal comes first
                    val sorted = list.sortedByDescending { q -> q.confidenceLevel.ordinal }
                    // sortedByDescending is stable, so questions with equal confidence keep the
                    // order the use case returned; for example, ordinals 0, 2, 2 for ids a, b, c
                    // become b, c, a.
                    _state.value = ReviewUiState(loading = false, questions = sorted)
                }
                .onFailure { e ->
                    _state.value = ReviewUiState(loading = false, error = e.message ?: "加载失败")
                }
        }
    }

    /**
     * Passing null closes the editor; any call also clears a shown error.
     */
    fun edit(question: PracticeQuestion?) { _state.update { it.copy(editing = question, error = null) } }

    fun save(edit: QuestionEdit) {
        // Ignores repeat calls while a save is in flight, so the same edit is not sent twice.
        if (_state.value.saving) return
        _state.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // runCatching turns any thrown exception into a failure; saving is reset on both
            // paths, so the guard above lets the next save through.
            runCatching { updateQuestion(edit) }
                .onSuccess {
                    // On success, the edit is applied locally, the question is marked CONFIRMED
                    // and the editor closes, without reloading.
                    _state.update { s ->
                        s.copy(
                            questions = s.questions.map { q ->
                                if (q.id == edit.id) q.copy(
                                    stem = edit.stem, explanation = edit.explanation, knowledgePoint = edit.knowledgePoint,
                                    correctOptionKeys = edit.correctOptionKeys, acceptableAnswers = edit.acceptableAnswers,
                                    difficulty = edit.difficulty, reviewStatus = ReviewStatus.CONFIRMED,
                                ) else q
                            },
                            editing = null, saving = false
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(saving = false, error = e.message ?: "保存失败") }
                }
        }
    }

    /**
     * Has no in-flight guard, so repeated calls each invoke the use case; the matching question is
     * marked CONFIRMED only after the call succeeds.
     */
    fun confirm(questionId: String) {
        viewModelScope.launch {
            runCatching { confirmQuestion(questionId) }
                .onSuccess {
                    _state.update { s ->
                        s.copy(questions = s.questions.map { q ->
                            if (q.id == questionId) q.copy(reviewStatus = ReviewStatus.CONFIRMED) else q
                        })
                    }
                }
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "确认失败") } }
        }
    }

    fun confirmAll() {
        // Skips the call when the state reports nothing pending.
        if (_state.value.pendingCount == 0) return
        viewModelScope.launch {
            runCatching { confirmAllQuestions(bankId) }
                .onSuccess {
                    // Marks every loaded question CONFIRMED, including ones already confirmed, to
                    // match the call made for the whole bankId.
                    _state.update { s ->
                        s.copy(questions = s.questions.map { it.copy(reviewStatus = ReviewStatus.CONFIRMED) })
                    }
                }
                .onFailure { e -> _state.update { it.copy(error = e.message ?: "批量确认失败") } }
        }
    }
}
