/*
 * Runs a practice session over one bank's questions. load fetches the list. The user picks options
 * or fills blanks. Then submit, selfEvaluate or skip ends the current question by writing one
 * attempt record in a coroutine and only afterwards marking the state submitted. next clears the
 * per-question input and restarts the timer, or past the last question it fetches stats and marks
 * the session finished. All visible data lives in one PracticeUiState flow, while the start time,
 * submit time and in-flight recording job are private fields shared by the three ending paths.
 */
package com.welvarix.feature.practice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welvarix.core.domain.judge.JudgeConfig
import com.welvarix.core.domain.judge.JudgeEngine
import com.welvarix.core.domain.judge.JudgeMode
import com.welvarix.core.domain.judge.JudgeOutcome
import com.welvarix.core.domain.judge.QuestionSnapshot
import com.welvarix.core.domain.judge.UserResponse
import com.welvarix.core.domain.usecase.GetPracticeQuestionsUseCase
import com.welvarix.core.domain.usecase.GetPracticeStatsUseCase
import com.welvarix.core.domain.usecase.RecordAttemptUseCase
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.AttemptRecord
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.PracticeStats
import com.welvarix.core.model.QuestionType

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

import org.json.JSONArray
import org.json.JSONObject

/**
 * bankId and mode select the questions, and bankId also tags every stored attempt and scopes the
 * end-of-session stats.
 */
class PracticeViewModel(
    private val bankId: String,
    private val mode: String,
    private val getQuestions: GetPracticeQuestionsUseCase,
    private val recordAttempt: RecordAttemptUseCase,
    private val getStats: GetPracticeStatsUseCase,
) : ViewModel() {
    /**
     * Every change either replaces the whole state or copies it, so readers of state always see
     * one consistent snapshot.
     */
    private val _state = MutableStateFlow(PracticeUiState())
    val state: StateFlow<PracticeUiState> = _state
    /**
     * Reset on a successful load and in next; elapsed time is measured from here and clamped at
     * zero if the clock moves backwards.
     */
    private var questionStartedAt = System.currentTimeMillis()
    /**
     * Captured at the tap, before the write is launched, so each record carries the moment of the
     * user's action rather than the time the write finished.
     */
    private var submittedAt = 0L
    /** The attempt being written; while it runs, submit, selfEvaluate and skip record nothing more. */
    private var recording: Job? = null
    init { load() }
    fun load() {
        // Replaces the whole state, so calling load again drops any progress and answers in the
        // current session.
        _state.value = PracticeUiState(loading = true)
        viewModelScope.launch {
            runCatching { getQuestions(bankId, mode) }
                .onSuccess { questions ->
                    _state.value = PracticeUiState(loading = false, questions = questions, finished = questions.isEmpty())
                    questionStartedAt = System.currentTimeMillis()
                }
                .onFailure { _state.value = PracticeUiState(loading = false, finished = true, error = it.message ?: "题目加载失败") }
        }
    }
    fun toggleOption(key: String) {
        val q = _state.value.current ?: return
        if (_state.value.submitted) return
        // Multiple choice toggles the key in or out; any other type replaces the selection, so
        // tapping an already chosen single-choice key keeps it chosen.
        val next = when (q.type) {
            QuestionType.MULTIPLE_CHOICE -> if (key in _state.value.selectedKeys) _state.value.selectedKeys - key else _state.value.selectedKeys + key
            else -> setOf(key)
        }
        _state.update { it.copy(selectedKeys = next) }
    }
    fun setBlank(index: Int, value: String) {
        if (_state.value.submitted) return
        // Pads with empty strings up to the index, e.g. setBlank(2, "x") on an empty list gives
        // ["", "", "x"].
        val next = _state.value.blankAnswers.toMutableList().apply { while (size <= index) add("") ; this[index] = value }
        _state.update { it.copy(blankAnswers = next) }
    }
    fun submit() {
        val q = _state.value.current ?: return
        if (_state.value.submitted || _state.value.selfEvalVisible || recording?.isActive == true) return
        // A question without an answer key only sets the unscored flag and writes nothing; the
        // user can still skip or self-evaluate it.
        if (!hasAnswer(q)) { _state.update { it.copy(unscored = true) }; return }
        // Short answers are always graded by the user
        if (q.type == QuestionType.SHORT_ANSWER) { _state.update { it.copy(selfEvalVisible = true) }; return }
        // Untouched blanks count as empty answers, so the answers line up with the key's blanks.
        val response = currentResponse().let { r -> if (q.type != QuestionType.FILL_BLANK) r else r.copy(blankAnswers = List(q.acceptableAnswers.size) { r.blankAnswers.getOrElse(it) { "" } }) }
        // Uses the default JudgeConfig; the snapshot tells the engine whether an answer key
        // exists.
        val outcome = JudgeEngine.judge(toSnapshot(q), response, JudgeConfig())
        if (outcome is JudgeOutcome.SelfEvaluationRequired) { _state.update { it.copy(selfEvalVisible = true) }; return }
        if (outcome is JudgeOutcome.Unscored) { _state.update { it.copy(unscored = true) }; return }
        // Elapsed time covers the period from the question's start to this tap.
        val elapsed = (System.currentTimeMillis() - questionStartedAt).coerceAtLeast(0)
        submittedAt = System.currentTimeMillis()
        // The submitted flag is set only after persist returns, and because persist swallows write
        // failures the question still ends even if storage fails.
        recording = viewModelScope.launch {
            persist(q, response, outcome, elapsed, false, false)
            _state.update { it.copy(submitted = true, unscored = false, selfEvalVisible = false, outcome = outcome) }
        }
    }
    fun selfEvaluate(correct: Boolean) {
        // Proceeds unless the question is already submitted with no self-evaluation prompt open,
        // or its attempt is still being written, so a repeat tap is ignored.
        val q = _state.value.current ?: return; if (recording?.isActive == true || !_state.value.selfEvalVisible && _state.value.submitted) return
        val response = currentResponse().copy(selfEvaluation = correct)
        val elapsed = (System.currentTimeMillis() - questionStartedAt).coerceAtLeast(0)
        // The second argument is true when the question has no answer key, mirroring the check
        // used by submit.
        val outcome = JudgeOutcome.SelfEvaluated(correct, !hasAnswer(q))
        submittedAt = System.currentTimeMillis()
        // The record is marked as self-evaluated and not skipped; correctness comes from the
        // user's choice.
        recording = viewModelScope.launch { persist(q, response, outcome, elapsed, false, true); _state.update { it.copy(submitted = true, unscored = false, selfEvalVisible = false, outcome = outcome) } }
    }
    fun skip() {
        val q = _state.value.current ?: return
        if (_state.value.submitted || recording?.isActive == true) return
        val elapsed = (System.currentTimeMillis() - questionStartedAt).coerceAtLeast(0)
        val response = currentResponse()
        // As with self-evaluation, the flag passed records whether the question lacked an answer
        // key.
        val outcome = JudgeOutcome.Skipped(!hasAnswer(q))
        submittedAt = System.currentTimeMillis()
        // Stored with skipped set and no correctness value.
        recording = viewModelScope.launch { persist(q, response, outcome, elapsed, true, false); _state.update { it.copy(submitted = true, unscored = false, selfEvalVisible = false, outcome = outcome) } }
    }
    fun next() {
        // No submitted check here, so calling next before ending a question moves on without
        // writing a record.
        val nextIndex = _state.value.index + 1
        if (nextIndex >= _state.value.questions.size) {
            // Stats failures leave stats null, but the session is still marked finished.
            viewModelScope.launch { val stats = getStatsOrNull(); _state.update { it.copy(finished = true, stats = stats) } }
            return
        }
        questionStartedAt = System.currentTimeMillis()
        // Clears every per-question field so the next question starts with no selection, no blanks
        // and no outcome.
        _state.update { it.copy(index = nextIndex, selectedKeys = emptySet(), blankAnswers = emptyList(), submitted = false, unscored = false, selfEvalVisible = false, outcome = null) }
    }
    // Stores the attempt; a failed write is ignored
    private suspend fun persist(q: PracticeQuestion, response: UserResponse, outcome: JudgeOutcome, elapsedMs: Long, skipped: Boolean, selfEval: Boolean) {
        // Skipped and any other outcome store null, meaning neither right nor wrong.
        val correct = when (outcome) {
            is JudgeOutcome.Correct -> true
            is JudgeOutcome.Incorrect -> false
            is JudgeOutcome.SelfEvaluated -> outcome.isCorrect
            else -> null
        }
        // The mode is stored by its enum name, so renaming a JudgeMode constant changes what new
        // records contain.
        val judgeMode = when (outcome) {
            is JudgeOutcome.Correct -> outcome.mode
            is JudgeOutcome.Incorrect -> outcome.mode
            is JudgeOutcome.SelfEvaluated -> JudgeMode.SELF
            is JudgeOutcome.Skipped -> JudgeMode.SKIPPED
            else -> JudgeMode.NONE
        }
        val record = AttemptRecord(
            id = UUID.randomUUID().toString(),
            questionId = q.id,
            bankId = bankId,
            userAnswerSnapshot = userAnswerJson(response),
            correctAnswerSnapshot = correctSnapshotJson(q),
            correct = correct,
            judgeMode = judgeMode.name,
            skipped = skipped,
            selfEvaluated = selfEval,
            elapsedMs = elapsedMs,
            submittedAt = submittedAt,
        )
        runCatching { recordAttempt(record) }
    }
    /**
     * selfEvaluation starts null; selfEvaluate sets it through copy.
     */
    private fun currentResponse(): UserResponse = UserResponse(_state.value.selectedKeys, _state.value.blankAnswers, null, false)
    private suspend fun getStatsOrNull(): PracticeStats? = runCatching { getStats(bankId) }.getOrNull()
    // True when the question carries an answer key to judge against
    private fun hasAnswer(question: PracticeQuestion): Boolean = question.answerStatus == AnswerStatus.ANSWERED
    private fun toSnapshot(question: PracticeQuestion): QuestionSnapshot = QuestionSnapshot(question.type, question.correctOptionKeys, question.acceptableAnswers, hasAnswer(question))
    /**
     * With org.json, putting a null value removes the key, so selfEvaluation is absent from the
     * JSON unless the user self-evaluated.
     */
    private fun userAnswerJson(response: UserResponse): String = JSONObject().apply { put("selected", JSONArray(response.selectedOptionKeys.toList())); put("blanks", JSONArray(response.blankAnswers)); put("selfEvaluation", response.selfEvaluation) }.toString()
    /**
     * Explanation and source are likewise left out of the snapshot when they are null.
     */
    private fun correctSnapshotJson(question: PracticeQuestion): String = JSONObject().apply { put("options", JSONArray(question.correctOptionKeys.toList())); put("blanks", JSONArray(question.acceptableAnswers)); put("explanation", question.explanation); put("source", question.sourceLocator) }.toString()
}
