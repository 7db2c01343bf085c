/*
 * Shows one practice session over a question bank. PracticeRoute gets a PracticeViewModel for this
 * opening, collects its state and passes it, with the view model's actions, to PracticeScreen,
 * which keeps no state of its own. PracticeScreen shows a loading text, an error or empty state,
 * or a list of cards for the current question. Option taps, blank edits, submit, skip,
 * self-evaluation and next all go back to the view model, and the new state redraws the list. Once
 * the session is finished, the list holds only the stats card.
 */
package com.welvarix.feature.practice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsButtonStyle
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextField
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar
import com.welvarix.core.domain.judge.JudgeOutcome
import com.welvarix.core.domain.usecase.GetPracticeQuestionsUseCase
import com.welvarix.core.domain.usecase.GetPracticeStatsUseCase
import com.welvarix.core.domain.usecase.RecordAttemptUseCase
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.PracticeStats
import com.welvarix.core.model.QuestionOption
import com.welvarix.core.model.QuestionType
import com.welvarix.feature.library.answerSummary
import com.welvarix.feature.library.displayName
import java.util.UUID
import kotlin.math.roundToInt

@Composable
fun PracticeRoute(
    bankId: String,
    mode: String,
    getQuestions: GetPracticeQuestionsUseCase,
    recordAttempt: RecordAttemptUseCase,
    getStats: GetPracticeStatsUseCase,
    onBack: () -> Unit,
) {
    // One view model per opening of practice, so another session never reuses a stale one; the
    // saved id keeps the session across a configuration change.
    val session = rememberSaveable { UUID.randomUUID().toString() }
    // The key joins bank, mode and session id, so a different bank or mode also gets a fresh view
    // model; the factory runs only when no view model is stored under that key yet.
    val viewModel: PracticeViewModel = viewModel(
        key = "practice-$bankId-$mode-$session",
        factory = viewModelFactory {
            initializer { PracticeViewModel(bankId, mode, getQuestions, recordAttempt, getStats) }
        },
    )
    // Collection pauses while the lifecycle is below STARTED, so updates made in the background
    // appear on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Only the mode string "WRONG" selects the wrong-question title; every other mode shows the
    // sequential-practice title.
    PracticeScreen(
        state = state,
        title = if (mode == "WRONG") "错题练习" else "顺序练习",
        onBack = onBack,
        onToggleOption = viewModel::toggleOption,
        onBlankChange = viewModel::setBlank,
        onSubmit = viewModel::submit,
        onSkip = viewModel::skip,
        onNext = viewModel::next,
        onSelfEvaluate = viewModel::selfEvaluate,
    )
}

@Composable
private fun PracticeScreen(
    state: PracticeUiState,
    title: String,
    onBack: () -> Unit,
    onToggleOption: (String) -> Unit,
    onBlankChange: (Int, String) -> Unit,
    onSubmit: () -> Unit,
    onSkip: () -> Unit,
    onNext: () -> Unit,
    onSelfEvaluate: (Boolean) -> Unit,
) = DsScaffold(topBar = { DsTopBar(title = title, onBack = onBack) }) { padding ->
    val question = state.current
    // Loading is checked first, so neither an error nor an empty list is shown while questions are
    // still being read.
    when {
        state.loading -> DsText("正在读取题目…", Modifier.fillMaxWidth().padding(padding).padding(24.dp), DsTextStyle.Caption, DsTheme.colors.onSurfaceVariant)
        // Checked before the empty case: a failed load also leaves the questions empty.
        state.error != null -> DsEmptyState("题目加载失败", state.error, modifier = Modifier.padding(padding), actionLabel = "返回", onAction = onBack)
        state.questions.isEmpty() -> DsEmptyState("没有可练习的题目", "题库里还没有符合条件的题目。", modifier = Modifier.padding(padding), actionLabel = "返回", onAction = onBack)
        else -> LazyColumn(
            Modifier.fillMaxSize().padding(bottom = padding.calculateBottomPadding()),
            contentPadding = PaddingValues(
                start = DsSpacing.screen,
                top = padding.calculateTopPadding() + 10.dp,
                end = DsSpacing.screen,
                bottom = 32.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A finished session or a missing current question shows only the stats; the return
            // ends the list builder, so no question cards are added below.
            if (state.finished || question == null) {
                item { StatsCard(state.stats, onBack) }
                return@LazyColumn
            }
            // The warning tag appears when the state marks the question unscored or its answer
            // status is anything other than ANSWERED.
            val noAnswer = state.unscored || question.answerStatus != AnswerStatus.ANSWERED
            item { QuestionCard(question, state.index, state.total, noAnswer) }
            // Every option is rendered; the card uses checkbox semantics for multiple choice and
            // radio semantics otherwise, and all options are disabled once the answer is
            // submitted.
            items(question.options) { option ->
                OptionCard(
                    option = option,
                    selected = option.key in state.selectedKeys,
                    multiple = question.type == QuestionType.MULTIPLE_CHOICE,
                    enabled = !state.submitted,
                    onClick = { onToggleOption(option.key) },
                )
            }
            if (question.type == QuestionType.FILL_BLANK) item {
                DsCard {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // There is one field per acceptable-answer group, with at least one field;
                        // getOrElse fills the missing entries, so 3 fields with 1 stored answer
                        // show that answer and two empty fields.
                        repeat(question.blankCount()) { i ->
                            DsTextField(state.blankAnswers.getOrElse(i) { "" }, { onBlankChange(i, it) }, label = "第 ${i + 1} 空", enabled = !state.submitted)
                        }
                    }
                }
            }
            if (question.type == QuestionType.SHORT_ANSWER && !state.submitted) item {
                DsText("简答题不录入作答，提交后对照参考答案自评。", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
            }
            // The self-evaluation card appears before submission either when the view model asks
            // for it or when the question is unscored.
            if (!state.submitted && (state.selfEvalVisible || state.unscored)) item {
                SelfEvaluationCard(question, state.unscored, onSelfEvaluate)
            }
            // The outcome card appears whenever an outcome is stored, independent of the question
            // type.
            state.outcome?.let { outcome -> item { OutcomeCard(question, outcome) } }
            item {
                if (state.submitted) {
                    // On the last question (index 4 when total is 5) the button reads as "view
                    // results", but it calls the same onNext as on every other question.
                    DsButton(if (state.index == state.total - 1) "查看结果" else "下一题", onNext, Modifier.fillMaxWidth())
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // While a self-evaluation is pending the answer is recorded only through it.
                        if (!state.selfEvalVisible && !state.unscored) DsButton("提交", onSubmit, Modifier.weight(1f))
                        // When the submit button is hidden, skip is the only weighted child and
                        // takes the full row width.
                        DsButton("跳过", onSkip, Modifier.weight(1f), style = DsButtonStyle.Secondary)
                    }
                }
            }
        }
    }
}

/**
 * index is 0-based and shown 1-based, so index 0 of 10 reads as question 1 of 10; the warning tag
 * is added after the type tag.
 */
@Composable
private fun QuestionCard(question: PracticeQuestion, index: Int, total: Int, noAnswer: Boolean) {
    DsCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                DsText("第 ${index + 1} / $total 题", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
                DsTag(question.type.displayName(), DsTagTone.Primary)
                if (noAnswer) DsTag("无答案", DsTagTone.Warning)
            }
            DsText(question.stem, style = DsTextStyle.Body)
        }
    }
}

/**
 * The selection tint is drawn before selectable and the padding comes after it, so the whole
 * padded row is both tinted and tappable; the key badge swaps to primary with onPrimary text when
 * selected.
 */
@Composable
private fun OptionCard(option: QuestionOption, selected: Boolean, multiple: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val primary = DsTheme.colors.primary
    DsCard {
        Row(
            Modifier
                .fillMaxWidth()
                .background(if (selected) primary.copy(alpha = 0.12f) else Color.Transparent)
                .selectable(selected, enabled = enabled, role = if (multiple) Role.Checkbox else Role.RadioButton, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(28.dp).clip(CircleShape).background(if (selected) primary else DsTheme.colors.surfaceContainer),
                contentAlignment = Alignment.Center,
            ) {
                DsText(option.key, style = DsTextStyle.Label, color = if (selected) DsTheme.colors.onPrimary else DsTheme.colors.onSurfaceVariant)
            }
            DsText(option.content, Modifier.weight(1f), DsTextStyle.Body, if (selected) primary else DsTheme.colors.onBackground)
        }
    }
}

/**
 * An unscored question shows only a warning prompt, because there is no reference answer to show;
 * otherwise the answer summary is shown, and both buttons report the learner's own verdict as true
 * or false.
 */
@Composable
private fun SelfEvaluationCard(question: PracticeQuestion, unscored: Boolean, onSelfEvaluate: (Boolean) -> Unit) {
    DsCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (unscored) {
                DsText("本题暂无标准答案，请自评", style = DsTextStyle.Subtitle, color = DsTheme.colors.warning)
            } else {
                DsText("请对照参考答案自评", style = DsTextStyle.Subtitle)
                DsText("答案 · ${question.answerSummary()}", style = DsTextStyle.Caption, color = DsTheme.colors.primary)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DsButton("答对了", { onSelfEvaluate(true) }, Modifier.weight(1f))
                DsButton("没答对", { onSelfEvaluate(false) }, Modifier.weight(1f), style = DsButtonStyle.Secondary)
            }
        }
    }
}

@Composable
private fun OutcomeCard(question: PracticeQuestion, outcome: JudgeOutcome) {
    val colors = DsTheme.colors
    // The view model only stores Correct, Incorrect, SelfEvaluated and Skipped as an outcome.
    val (title, color) = when (outcome) {
        is JudgeOutcome.Correct -> "回答正确" to colors.success
        is JudgeOutcome.Incorrect -> "回答错误" to colors.danger
        is JudgeOutcome.SelfEvaluated -> if (outcome.isCorrect) "自评：答对了" to colors.success else "自评：没答对" to colors.danger
        is JudgeOutcome.Skipped -> "已跳过" to colors.onSurfaceVariant
        is JudgeOutcome.SelfEvaluationRequired, is JudgeOutcome.Unscored -> "未判分" to colors.warning
    }
    // Only Correct and Incorrect carry fuzzy blank indexes; every other outcome shows no fuzzy
    // notes.
    val fuzzy = when (outcome) {
        is JudgeOutcome.Correct -> outcome.fuzzyBlankIndexes
        is JudgeOutcome.Incorrect -> outcome.fuzzyBlankIndexes
        else -> emptyList()
    }
    DsCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            DsText(title, style = DsTextStyle.Subtitle, color = color)
            if (outcome is JudgeOutcome.Incorrect && outcome.blankCorrect.isNotEmpty()) {
                // One entry per blank, joined by two spaces; blankCorrect [true, false] gives a
                // correct entry for blank 1 and a wrong entry for blank 2.
                DsText(outcome.blankCorrect.withIndex().joinToString("  ") { (i, ok) -> "第 ${i + 1} 空${if (ok) "正确" else "错误"}" }, style = DsTextStyle.Caption)
            }
            // Indexes are 0-based and shown 1-based, so index 0 is reported as blank 1.
            fuzzy.forEach { DsText("第 ${it + 1} 空为模糊匹配", style = DsTextStyle.Caption, color = colors.onSurfaceVariant) }
            DsText("答案 · ${question.answerSummary()}", style = DsTextStyle.Caption, color = colors.primary)
            // The explanation line is left out when the explanation is empty or only whitespace.
            if (question.explanation.isNotBlank()) DsText("解析 · ${question.explanation}", style = DsTextStyle.Body)
        }
    }
}

/** The stats cover every attempt in the bank, not only this session. */
@Composable
private fun StatsCard(stats: PracticeStats?, onBack: () -> Unit) {
    DsCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            DsText("练习完成", style = DsTextStyle.Headline)
            // Null stats mean reading the statistics failed; the return button is still shown
            // below, so the learner can always leave.
            if (stats == null) {
                DsText("统计读取失败", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
            } else {
                DsText("本题库累计", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
                // Accuracy is scaled and rounded, so 0.876 shows as 88%; time uses integer
                // division, so 61,999 ms shows as 61 seconds.
                listOf(
                    "作答" to "${stats.attempts}",
                    "正确" to "${stats.correct}",
                    "错误" to "${stats.wrong}",
                    "跳过" to "${stats.skipped}",
                    "自评" to "${stats.selfEvaluated}",
                    "正确率" to "${(stats.accuracy * 100).roundToInt()}%",
                    "用时" to "${stats.totalTimeMs / 1000} 秒",
                ).forEach { (label, value) ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        DsText(label, style = DsTextStyle.Body, color = DsTheme.colors.onSurfaceVariant)
                        DsText(value, style = DsTextStyle.Body)
                    }
                }
            }
            DsButton("返回题库", onBack, Modifier.fillMaxWidth())
        }
    }
}

/** One field per acceptable-answer group, and at least one. */
private fun PracticeQuestion.blankCount(): Int = acceptableAnswers.size.coerceAtLeast(1)
