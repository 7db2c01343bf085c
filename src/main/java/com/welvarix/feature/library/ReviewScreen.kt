/*
 * Shows one bank's questions for manual checking and lets the user edit or confirm them.
 * ReviewRoute creates or reuses a ReviewViewModel keyed by bank, asks it to load, and passes its
 * state and its edit, save, confirm and confirmAll functions to the stateless ReviewScreen.
 * ReviewScreen shows a loading line, an empty state or a list of ReviewCard items, and overlays
 * EditQuestionDialog while state.editing is non-null. The dialog keeps text copies of the
 * question's fields and parses them back into a QuestionEdit on save. answerSummary and
 * displayName build the Chinese labels shown on each card.
 */
package com.welvarix.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsButtonStyle
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsConfidence
import com.welvarix.core.designsystem.DsConfidenceBadge
import com.welvarix.core.designsystem.DsDialog
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextButton
import com.welvarix.core.designsystem.DsTextField
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar
import com.welvarix.core.domain.usecase.ConfirmAllQuestionsUseCase
import com.welvarix.core.domain.usecase.ConfirmQuestionUseCase
import com.welvarix.core.domain.usecase.GetPracticeQuestionsUseCase
import com.welvarix.core.domain.usecase.UpdateQuestionUseCase
import com.welvarix.core.model.ConfidenceLevel
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.QuestionEdit
import com.welvarix.core.model.QuestionType
import com.welvarix.core.model.ReviewStatus
import java.util.Locale

@Composable
fun ReviewRoute(
    bankId: String,
    getQuestions: GetPracticeQuestionsUseCase,
    updateQuestion: UpdateQuestionUseCase,
    confirmQuestion: ConfirmQuestionUseCase,
    confirmAll: ConfirmAllQuestionsUseCase,
    onBack: () -> Unit,
) {
    val factory = viewModelFactory {
        initializer { ReviewViewModel(bankId, getQuestions, updateQuestion, confirmQuestion, confirmAll) }
    }
    // The key is per bank, so opening another bank creates a new ViewModel. The factory only runs
    // when no ViewModel exists for the key, so a shared key would keep the previous bankId. The
    // ViewModel outlives the screen, so each opening loads the bank's questions again.
    val viewModel: ReviewViewModel = viewModel(key = "review-$bankId", factory = factory)
    // Keyed on bankId, so recomposition alone does not call load again, and a new bankId cancels
    // the running effect and starts a fresh load.
    LaunchedEffect(bankId) { viewModel.load() }
    // Collection pauses while the lifecycle is below STARTED and resumes when it returns.
    val state by viewModel.state.collectAsStateWithLifecycle()
    ReviewScreen(state, onBack, viewModel::edit, viewModel::save, viewModel::confirm, viewModel::confirmAll)
}

@Composable
private fun ReviewScreen(
    state: ReviewUiState,
    onBack: () -> Unit,
    onEdit: (PracticeQuestion?) -> Unit,
    onSave: (QuestionEdit) -> Unit,
    onConfirm: (String) -> Unit,
    onConfirmAll: () -> Unit,
) {
    DsScaffold(topBar = {
        DsTopBar(title = "人工校对", onBack = onBack) {
            // The bulk confirm action appears only while at least one question is still pending.
            if (state.pendingCount > 0) DsTextButton("全部确认", onClick = onConfirmAll)
        }
    }) { padding ->
        when {
            // Loading is checked first, so an empty list during loading shows the loading text
            // rather than the empty state.
            state.loading -> DsText("正在读取待校对题目…", Modifier.padding(padding).padding(24.dp), DsTextStyle.Caption, DsTheme.colors.onSurfaceVariant)
            state.questions.isEmpty() -> DsEmptyState("没有待校对题目", "导入题目后会出现在这里；低置信度题优先展示。", modifier = Modifier.padding(padding), actionLabel = "返回", onAction = onBack)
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
                // The header compares pending against total, e.g. "待确认 3 题 · 共 10 题".
                item { DsText("待确认 ${state.pendingCount} 题 · 共 ${state.questions.size} 题。低置信度请逐题检查。", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant) }
                // The error card sits above the question cards, so the list stays visible when an
                // action fails.
                state.error?.let { error -> item { DsCard { DsText(error, Modifier.padding(16.dp), DsTextStyle.Caption, DsTheme.colors.danger) } } }
                // Keying items by question id keeps each card tied to its question when the list
                // changes. LazyColumn rejects duplicate keys, so ids must be unique within the
                // list.
                items(
                    count = state.questions.size,
                    key = { state.questions[it].id },
                ) { index -> ReviewCard(state.questions[index], { onEdit(state.questions[index]) }, { onConfirm(state.questions[index].id) }) }
            }
        }
        // The dialog is drawn outside the when, so it overlays whichever branch is showing;
        // closing it passes null to onEdit.
        state.editing?.let { question -> EditQuestionDialog(question, state.saving, { onEdit(null) }, onSave) }
    }
}

@Composable
private fun ReviewCard(question: PracticeQuestion, onEdit: () -> Unit, onConfirm: () -> Unit) {
    // The when is used as a value, so it must cover every ConfidenceLevel; a new level will not
    // compile until it is mapped here.
    val confidence = when (question.confidenceLevel) {
        ConfidenceLevel.HIGH -> DsConfidence.High
        ConfidenceLevel.MEDIUM -> DsConfidence.Medium
        ConfidenceLevel.LOW -> DsConfidence.Low
    }
    DsCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                DsTag(question.type.displayName(), DsTagTone.Neutral)
                DsConfidenceBadge(confidence)
                // Any status other than CONFIRMED counts as pending.
                if (question.reviewStatus != ReviewStatus.CONFIRMED) DsTag("待确认", DsTagTone.Warning) else DsTag("已确认", DsTagTone.Success)
            }
            DsText(question.stem, style = DsTextStyle.Body, maxLines = 5)
            // Options render as "A.content  B.content" and are cut off after three lines.
            if (question.options.isNotEmpty()) DsText(question.options.joinToString("  ") { "${it.key}.${it.content}" }, style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant, maxLines = 3)
            DsText("答案 · ${question.answerSummary()}", style = DsTextStyle.Caption, color = DsTheme.colors.primary)
            if (question.sourceLocator.isNotBlank()) DsText("来源 · ${question.sourceLocator}", style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                DsButton("编辑", onEdit, modifier = Modifier.weight(1f), style = DsButtonStyle.Secondary)
                // Confirm is disabled once a question is confirmed, while editing stays available.
                DsButton("确认", onConfirm, modifier = Modifier.weight(1f), enabled = question.reviewStatus != ReviewStatus.CONFIRMED)
            }
        }
    }
}

@Composable
private fun EditQuestionDialog(
    question: PracticeQuestion,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (QuestionEdit) -> Unit,
) {
    // remember is keyed on question.id. Opening another question resets every field, while
    // recomposition for the same question keeps what the user has typed.
    var stem by remember(question.id) { mutableStateOf(question.stem) }
    var explanation by remember(question.id) { mutableStateOf(question.explanation) }
    var knowledgePoint by remember(question.id) { mutableStateOf(question.knowledgePoint) }
    var correctKeys by remember(question.id) { mutableStateOf(question.correctOptionKeys.joinToString(",")) }
    // Each blank becomes one line, and its alternatives are joined by "|". For example,
    // [["北京","Beijing"],["2"]] becomes "北京|Beijing" and "2" on two lines.
    var acceptable by remember(question.id) { mutableStateOf(question.acceptableAnswers.joinToString("\n") { it.joinToString("|") }) }

    // Outside dismissal is ignored while saving, so the dialog cannot close during a save.
    DsDialog(
        visible = true,
        title = "编辑题目",
        onDismiss = { if (!saving) onDismiss() },
    ) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            DsText("来源 · ${question.sourceLocator}", style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant)
            DsTextField(stem, { stem = it }, label = "题干", singleLine = false)
            // Only one answer field is shown, chosen by type. Both values are still parsed on
            // save, and the hidden one keeps its original text.
            if (question.type == QuestionType.FILL_BLANK) {
                DsTextField(acceptable, { acceptable = it }, label = "每行一空；同一空的可接受答案用 | 分隔", singleLine = false)
            } else {
                DsTextField(correctKeys, { correctKeys = it }, label = "正确选项，例如 A 或 A,C")
            }
            DsTextField(explanation, { explanation = it }, label = "解析", singleLine = false)
            DsTextField(knowledgePoint, { knowledgePoint = it }, label = "知识点")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                DsTextButton("取消", onClick = onDismiss, modifier = Modifier.weight(1f), enabled = !saving)
                // Key parsing trims, upper-cases with the root locale and drops empty pieces, and
                // toSet merges duplicates. For example, "a，c  c" gives {"A","C"}. In the answer
                // lines, blank lines and empty alternatives are dropped, and the full-width "｜"
                // also splits. difficulty passes through unchanged. Save is enabled only with a
                // non-blank stem and no save in progress.
                DsButton(
                    text = if (saving) "保存中…" else "保存并确认",
                    onClick = {
                        onSave(
                            QuestionEdit(
                                id = question.id,
                                stem = stem,
                                explanation = explanation,
                                knowledgePoint = knowledgePoint,
                                // Keys may be separated by ASCII or full-width commas, or spaces.
                                correctOptionKeys = correctKeys
                                    .split(',', '，', ' ')
                                    .map { it.trim().uppercase(Locale.ROOT) }
                                    .filter { it.isNotEmpty() }
                                    .toSet(),
                                acceptableAnswers = acceptable.lines()
                                    .map { line -> line.split('|', '｜').map(String::trim).filter(String::isNotBlank) }
                                    .filter { it.isNotEmpty() },
                                difficulty = question.difficulty,
                            ),
                        )
                    },
                    modifier = Modifier.weight(1f),
                    enabled = stem.isNotBlank() && !saving,
                )
            }
        }
    }
}

/**
 * For example, choice types show "A,C". Fill-blank shows one group per blank, joined by " / ",
 * with alternatives joined by "|". An empty result falls back to "未提供". Short answer shows the
 * reference answer, or the self-assessment hint when that is blank.
 */
internal fun PracticeQuestion.answerSummary(): String = when (type) {
    QuestionType.SINGLE_CHOICE,
    QuestionType.MULTIPLE_CHOICE,
    QuestionType.TRUE_FALSE -> correctOptionKeys.joinToString(",").ifBlank { "未提供" }
    QuestionType.FILL_BLANK -> acceptableAnswers.joinToString(" / ") { it.joinToString("|") }.ifBlank { "未提供" }
    QuestionType.SHORT_ANSWER -> referenceAnswer.ifBlank { "简答题，自评" }
}

/**
 * The when is exhaustive, so every QuestionType must have a tag label here.
 */
internal fun QuestionType.displayName(): String = when (this) {
    QuestionType.SINGLE_CHOICE -> "单选"
    QuestionType.MULTIPLE_CHOICE -> "多选"
    QuestionType.TRUE_FALSE -> "判断"
    QuestionType.FILL_BLANK -> "填空"
    QuestionType.SHORT_ANSWER -> "简答"
}
