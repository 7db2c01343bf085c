/*
 * Builds the Compose screens for the question-bank library: a searchable bank list that can create
 * and import banks, and a detail view for one bank. LibraryRoute and BankDetailRoute each get a
 * keyed view model and collect its state with the lifecycle. They pass that state down to
 * stateless screens, which report user actions back through callbacks. A document picked in the
 * system file picker is read off the main thread and handed to the view model as parsed questions
 * or as an error message. LibraryScreen owns the create-dialog flag and field values and shares
 * them with LibraryScreenContent, and it reacts to a newly created bank id by closing the dialog
 * and navigating to that bank.
 */
package com.welvarix.feature.library

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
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
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsLoadingBar
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSectionTitle
import com.welvarix.core.designsystem.DsSearchField
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextButton
import com.welvarix.core.designsystem.DsTextField
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar
import com.welvarix.core.domain.usecase.CreateBankUseCase
import com.welvarix.core.domain.usecase.GetBankDetailUseCase
import com.welvarix.core.domain.usecase.GetMistakesUseCase
import com.welvarix.core.domain.usecase.ImportQuestionsUseCase
import com.welvarix.core.domain.usecase.ObserveBanksUseCase
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.BankDetail
import com.welvarix.core.model.BankSummary
import com.welvarix.core.model.ConfidenceLevel
import com.welvarix.core.model.MistakeSummary
import com.welvarix.core.model.QuestionCard
import com.welvarix.core.model.QuestionType
import com.welvarix.core.model.ReviewStatus
import com.welvarix.feature.library.importing.DocumentImporter
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
/**
 * Newline-separated MIME filter for the document picker: plain text, Word DOCX and PDF. It is
 * split back into an array when the picker is launched.
 */
private const val DOCUMENT_MIME_TYPES =
    "text/plain\n" +
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document\n" +
        "application/pdf"

/**
 * Entry point for the bank list. It wires the use cases into LibraryViewModel, registers the
 * document picker and connects the picker's result to the import path.
 */
@Composable
fun LibraryRoute(observeBanks: ObserveBanksUseCase, createBank: CreateBankUseCase, importQuestions: ImportQuestionsUseCase, onOpenBank: (String) -> Unit) {
    // The factory is rebuilt on every recomposition but is only consulted when no view model with
    // the key "library" exists yet. Use cases passed in later are therefore not picked up by an
    // existing view model.
    val factory = viewModelFactory {
        initializer {
            LibraryViewModel(
                observeBanks = observeBanks,
                createBankUseCase = createBank,
                importQuestionsUseCase = importQuestions,
            )
        }
    }
    // The fixed key makes every composition under the same ViewModelStoreOwner share one
    // LibraryViewModel.
    val vm: LibraryViewModel = viewModel(key = "library", factory = factory)
    // Collection pauses while the lifecycle is below STARTED, so state updates are not applied to
    // a stopped screen.
    val ui by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This scope belongs to the composition, so an import still running is cancelled when
    // LibraryRoute leaves the composition.
    val scope = rememberCoroutineScope()

    // OpenDocument yields null when the user backs out of the picker, and then nothing is
    // imported.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The launched coroutine starts on the composition's dispatcher; importPickedDocument
        // itself moves only the file reading to IO.
        scope.launch { importPickedDocument(context, uri, vm) }
    }
    LibraryScreen(
        state = ui,
        onQueryChange = vm::onQueryChange,
        onCreateBank = vm::createBank,
        onConsumeCreatedBank = vm::consumeCreatedBank,
        onClearCreateError = vm::clearCreateError,
        onImportClick = { filePicker.launch(DOCUMENT_MIME_TYPES.split('\n').toTypedArray()) },
        onOpenBank = onOpenBank,
    )
}

@Composable
private fun LibraryScreen(
    state: LibraryUiState,
    onQueryChange: (String) -> Unit,
    onCreateBank: (String, String) -> Unit,
    onConsumeCreatedBank: () -> Unit,
    onClearCreateError: () -> Unit,
    onImportClick: () -> Unit,
    onOpenBank: (String) -> Unit,
) {
    // Kept as MutableState objects, not only delegates, so LibraryScreenContent can read and write
    // the same dialog flag and field values shown here.
    val showCreateDialogState = remember { mutableStateOf(false) }
    // The delegates below read and write the same MutableState objects that LibraryScreenContent
    // receives, so both composables see one dialog flag and one pair of field values.
    var showCreateDialog by showCreateDialogState
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val descriptionState = remember { mutableStateOf("") }
    var description by descriptionState

    // Once a bank has been created, close the dialog, reset its fields and open the new bank.
    LaunchedEffect(state.createdBankId) {
        // A local copy lets the null check smart-cast, because a property of state cannot be
        // smart-cast directly.
        val createdBankId = state.createdBankId
        // The effect reruns each time createdBankId changes. A null id does nothing, so only a
        // newly reported id closes the dialog and navigates.
        if (createdBankId != null) {
            showCreateDialog = false
            name = ""
            description = ""
            // The created id is consumed before navigating, so the view model is told about the
            // handled id while this screen is still composed.
            onConsumeCreatedBank()
            onOpenBank(createdBankId)
        }
    }

    // The top bar holds the import and create actions. The body is delegated to
    // LibraryScreenContent with the scaffold padding.
    DsScaffold(
        topBar = {
            DsTopBar(
                title = "题库",
                actions = {
                    DsTextButton("导入", onImportClick, enabled = !state.importing)
                    DsTextButton("新建", onClick = {
                        onClearCreateError()
                        showCreateDialog = true
                    })
                },
            )
        },
        content = { padding ->
            LibraryScreenContent(
                state = state,
                onQueryChange = onQueryChange,
                onDismissDialog = onClearCreateError,
                onBankClick = { onOpenBank(it.id) },
                showDialog = showCreateDialogState,
                nameState = nameState,
                descState = descriptionState,
                onConfirmCreate = onCreateBank,
                padding = padding,
            )
        },
    )
}

/**
 * Error card for a failed create or import, showing state.createError. Its whole surface is
 * tappable, and the caller wires the tap to clear the error, which removes the card.
 */
@Composable
private fun LibraryFailureCard(
    onClick: () -> Unit,
    state: LibraryUiState,
) {
    DsCard(onClick = onClick) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DsText(text = "导入/新建失败", style = DsTextStyle.Subtitle)
            Spacer(Modifier.height(4.dp))
            // orEmpty only satisfies the String parameter; the card is composed only while
            // createError is non-null.
            DsText(
                text = state.createError.orEmpty(),
                style = DsTextStyle.Caption,
                color = DsTheme.colors.danger,
            )
            Spacer(Modifier.height(4.dp))
            DsText(text = "点击关闭", style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant)
        }
    }
}

/**
 * Clickable card for one bank in the library list; the click lambda comes from
 * LibraryScreenItemContent.
 */
@Composable
private fun BankCard(bank: BankSummary, onClick: () -> Unit) {
    DsCard(onClick = onClick) {
        BankCardContent(bank)
    }
}

// Card body for one bank summary: an icon tile, the title,
// the update line, the description and the tags.
@Composable
private fun ColumnScope.BankCardContent(summary: BankSummary) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 42dp tile with 13dp rounded corners, tinted with the primary color at 12% alpha,
            // holds the 21dp library icon.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(DsTheme.colors.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                DsIcon(
                    icon = DsIcons.Library,
                    contentDescription = null,
                    tint = DsTheme.colors.primary,
                    modifier = Modifier.size(21.dp),
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the title column all remaining width, so the chevron stays pinned
            // to the row's end even with long names.
            Column(modifier = Modifier.weight(1f)) {
                DsText(summary.name, style = DsTextStyle.Subtitle, maxLines = 1)
                // Reads as "<chapterCount> 个章节 · <MM-dd> 更新". For example, 3 chapters shows "3 个章节
                // · " followed by the month-day from formatTime and "更新".
                DsText(
                    "${summary.chapterCount} 个章节 · ${formatTime(summary.updatedAt)} 更新",
                    style = DsTextStyle.Footnote,
                    color = DsTheme.colors.onSurfaceVariant,
                )
            }
            DsIcon(
                icon = DsIcons.ChevronForward,
                contentDescription = "打开",
                tint = DsTheme.colors.onSurfaceVariant,
                modifier = Modifier.size(20.dp),
            )
        }

        Spacer(Modifier.height(10.dp))
        // A blank or whitespace-only description falls back to the fixed "本地题库" text, so the line
        // is never empty.
        DsText(
            summary.description.ifBlank { "本地题库" },
            style = DsTextStyle.Caption,
            color = DsTheme.colors.onSurfaceVariant,
            maxLines = 2,
        )

        Spacer(Modifier.height(10.dp))
        // The question-count tag changes per bank; the second tag is the same for every bank.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DsTag("${summary.questionCount} 题", tone = DsTagTone.Neutral)
            DsTag("离线可读", tone = DsTagTone.Success)
        }
    }
}

/**
 * Entry point for one bank's detail view: it gets the per-bank view model, triggers loading and
 * forwards the navigation callbacks.
 */
@Composable
fun BankDetailRoute(
    getBankDetail: GetBankDetailUseCase,
    getMistakes: GetMistakesUseCase,
    bankId: String,
    onBack: () -> Unit,
    onStartPractice: () -> Unit,
    onStartWrongPractice: () -> Unit,
    onStartReview: () -> Unit,
) {
    // One view model per bank, so switching banks does not reuse stale state.
    val viewModel: BankDetailViewModel = viewModel(
        key = "bank-detail-$bankId",
        factory = viewModelFactory {
            // Used only when no view model exists yet for this bank's key.
            initializer { BankDetailViewModel(getBankDetail, getMistakes) }
        },
    )
    // Runs load on first composition and again whenever bankId changes. The per-bank key already
    // gives each id its own view model.
    LaunchedEffect(bankId) { viewModel.load(bankId) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    BankDetailScreen(
        state = state,
        onBack = onBack,
        onStartPractice = onStartPractice,
        onStartWrongPractice = onStartWrongPractice,
        onStartReview = onStartReview,
    )
}

/**
 * Chooses among three bodies in priority order. The loading text shows while loading. "Not found"
 * shows when loading is done but detail is null. Otherwise the full detail list shows. The title
 * falls back to "题库详情" until the bank name is known.
 */
@Composable
private fun BankDetailScreen(
    state: BankDetailUiState,
    onBack: () -> Unit,
    onStartPractice: () -> Unit,
    onStartWrongPractice: () -> Unit,
    onStartReview: () -> Unit,
) = DsScaffold(
    topBar = {
        DsTopBar(
            title = state.detail?.bank?.name ?: "题库详情",
            onBack = onBack,
        )
    },
) { padding ->
    when {
        state.loading -> DsText(
            "正在读取题库…",
            Modifier.fillMaxWidth().padding(padding).padding(24.dp),
            DsTextStyle.Caption,
            DsTheme.colors.onSurfaceVariant,
        )
        // A null detail after loading has finished is treated as a missing bank, and the action
        // goes back.
        state.detail == null -> DsEmptyState(
            title = "没有找到这个题库",
            body = "它可能已被删除。",
            modifier = Modifier.padding(padding),
            actionLabel = "返回",
            onAction = onBack,
        )
        else -> BankDetailContent(
            detail = state.detail,
            mistakes = state.mistakes,
            padding = padding,
            onStartPractice = onStartPractice,
            onStartWrongPractice = onStartWrongPractice,
            onStartReview = onStartReview,
        )
    }
}

/** Scrollable list with the bank's details and its mistakes. */
@Composable
private fun BankDetailContent(
    detail: BankDetail,
    mistakes: List<MistakeSummary>,
    padding: PaddingValues,
    onStartPractice: () -> Unit,
    onStartWrongPractice: () -> Unit,
    onStartReview: () -> Unit,
) {
    // Top content padding is the scaffold's top inset plus 10dp, so the first card clears the top
    // bar. The bottom uses a fixed 28dp.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = DsSpacing.screen,
            top = padding.calculateTopPadding() + 10.dp,
            end = DsSpacing.screen,
            bottom = 28.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The screen's callbacks are renamed here: practice becomes onStart, wrong-answer practice
        // becomes onReviewMistakes, and review becomes onCheckPending.
        addBankDetailItems(
            detail = detail,
            mistakes = mistakes,
            onStart = onStartPractice,
            onReviewMistakes = onStartWrongPractice,
            onCheckPending = onStartReview,
        )
    }
}

// Fills the bank detail list with the bank header, chapters, mistakes and questions.
private fun LazyListScope.addBankDetailItems(
    detail: BankDetail,
    mistakes: List<MistakeSummary>,
    onStart: () -> Unit,
    onReviewMistakes: () -> Unit,
    onCheckPending: () -> Unit
) {
    // 题库头信息 + 开始按钮。
    item {
        // Header card with the bank's name, description, count tags and the practice and review
        // buttons.
        DsCard {
            Column(Modifier.padding(18.dp)) {
                DsText(detail.bank.name, style = DsTextStyle.Title)
                Spacer(Modifier.height(6.dp))
                DsText(
                    detail.bank.description.ifBlank { "本地题库" },
                    style = DsTextStyle.BodySmall,
                    color = DsTheme.colors.onSurfaceVariant
                )
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    DsTag("${detail.bank.questionCount} 道题", tone = DsTagTone.Primary)
                    DsTag("${detail.bank.chapterCount} 个章节", tone = DsTagTone.Neutral)
                    DsTag("SQLite", tone = DsTagTone.Success)
                }
                Spacer(Modifier.height(14.dp))
                DsText(
                    "已接入即时判题；选择题、判断题和填空题可自动判分，答对也展示答案解析。",
                    style = DsTextStyle.Footnote,
                    color = DsTheme.colors.onSurfaceVariant
                )
                // Practice buttons appear only when the bank has questions. The mistake button
                // stays visible but disabled when there are no mistakes.
                if (detail.questions.isNotEmpty()) {
                    Spacer(Modifier.height(14.dp))
                    DsButton("开始顺序刷题", onClick = onStart, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(8.dp))
                    // The label shows the mistake count when there is one. For example, 3 mistakes
                    // gives "错题重练（3）", and none gives plain "错题重练".
                    DsButton(
                        if (mistakes.isEmpty()) "错题重练" else "错题重练（${mistakes.size}）",
                        onClick = onReviewMistakes,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = mistakes.isNotEmpty(),
                        style = DsButtonStyle.Secondary
                    )
                }
                // Counts every question whose reviewStatus is anything other than CONFIRMED. For
                // example, 10 questions with 7 confirmed gives pending = 3 and the label "校对 3
                // 道待确认题".
                val pending = detail.questions.count { it.reviewStatus != ReviewStatus.CONFIRMED }
                if (pending > 0) {
                    Spacer(Modifier.height(8.dp))
                    DsButton(
                        "校对 $pending 道待确认题",
                        onClick = onCheckPending,
                        modifier = Modifier.fillMaxWidth(),
                        style = DsButtonStyle.Secondary
                    )
                }
            }
        }
    }

    // 章节列表
    if (detail.chapters.isNotEmpty()) {
        // The chapter section, title and card alike, is left out entirely when the bank has no
        // chapters.
        item { DsSectionTitle("章节") }
        item {
            DsCard {
                Column {
                    // All chapters share one card as rows rather than separate lazy items, so they
                    // are composed together.
                    detail.chapters.forEachIndexed { idx, ch ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 13.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            DsIcon(DsIcons.Folder, null, Modifier.size(18.dp), tint = DsTheme.colors.primary)
                            Spacer(Modifier.width(10.dp))
                            DsText(ch.name, modifier = Modifier.weight(1f), style = DsTextStyle.Body)
                            DsText(
                                "${ch.questionCount} 题",
                                style = DsTextStyle.Footnote,
                                color = DsTheme.colors.onSurfaceVariant
                            )
                        }
                        // A divider goes between rows only. With 3 chapters, dividers follow
                        // indices 0 and 1, and none follows the last row.
                        if (idx != detail.chapters.lastIndex) {
                            // The 44dp start inset equals the 16dp row padding plus the 18dp icon
                            // plus the 10dp spacer, so the divider starts under the chapter name.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = 44.dp, end = 16.dp)
                                    .height(1.dp)
                                    .background(DsTheme.colors.outline.copy(alpha = 0.55f))
                            )
                        }
                    }
                }
            }
        }
    }

    // 错题
    if (mistakes.isNotEmpty()) {
        // Header row with the mistakes title and the total mistake count.
        item {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                DsText("错题", style = DsTextStyle.Headline)
                DsText("${mistakes.size} 道", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
            }
        }
        // Keys must be unique within the whole lazy list, so mistake keys carry a prefix that keeps
        // them apart from the question ids below.
        items(
            count = mistakes.size,
            key = { "mistake-" + mistakes[it].questionId },
            itemContent = { BankDetailMistakeItem(mistakes)(this, it) }
        )
    }

    // 题目列表
    item {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            DsText("题目", style = DsTextStyle.Headline)
            DsText("${detail.questions.size} 道", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
        }
    }
    // Question keys are the raw ids, so ids must be unique within the bank; the Compose lazy list
    // rejects duplicate keys. Each item builds a BankDetailQuestionItem and invokes it with the
    // item scope and index.
    items(
        count = detail.questions.size,
        key = { detail.questions[it].id },
        itemContent = { BankDetailQuestionItem(detail.questions)(this, it) }
    )
    // Trailing space after the last question card, in addition to the list's bottom content
    // padding.
    item { Spacer(Modifier.height(24.dp)) }
}

/** Compact review card for a library question. */
@Composable
private fun QuestionPreviewCard(card: QuestionCard) {
    // An exhaustive when: adding a ConfidenceLevel value fails compilation here until it is mapped
    // to a DsConfidence.
    val confidence = when (card.confidenceLevel) {
        ConfidenceLevel.HIGH -> DsConfidence.High
        ConfidenceLevel.MEDIUM -> DsConfidence.Medium
        ConfidenceLevel.LOW -> DsConfidence.Low
    }

    DsCard {
        Row(modifier = Modifier.fillMaxWidth()) {
            // Low confidence gets a 3dp danger bar on the left.
            if (card.confidenceLevel == ConfidenceLevel.LOW) {
                // The danger bar has a fixed 96dp height and does not follow the card's actual
                // content height.
                Box(
                    Modifier
                        .width(3.dp)
                        .height(96.dp)
                        .background(DsTheme.colors.danger)
                )
            }
            Column(modifier = Modifier.padding(15.dp)) {
                // Tag row.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The type tag and confidence badge are always shown. The three tags after
                    // them appear only for unconfirmed review, a missing answer or AI generation.
                    DsTag(typeLabel(card.type), DsTagTone.Neutral)
                    DsConfidenceBadge(confidence)
                    if (card.reviewStatus != ReviewStatus.CONFIRMED) {
                        DsTag("待校对", DsTagTone.Warning)
                    }
                    if (card.answerStatus != AnswerStatus.ANSWERED) {
                        DsTag("待补答案", DsTagTone.Danger)
                    }
                    if (card.aiGenerated) {
                        DsTag("AI", DsTagTone.Warning)
                    }
                }
                Spacer(Modifier.height(9.dp))
                // Long stems are clipped to 4 lines in this preview.
                DsText(card.stem, style = DsTextStyle.Body, maxLines = 4)

                if (card.options.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    card.options.forEach { option ->
                        Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                            // A fixed 22dp label column, such as "A.", keeps each option's text
                            // aligned across rows.
                            DsText(
                                "${option.key}.",
                                modifier = Modifier.width(22.dp),
                                style = DsTextStyle.Caption,
                                color = DsTheme.colors.onSurfaceVariant
                            )
                            DsText(
                                option.content,
                                style = DsTextStyle.Caption,
                                color = DsTheme.colors.onSurfaceVariant,
                                maxLines = 2
                            )
                        }
                    }
                }

                // The blank count line appears only when the question has at least one blank.
                if (card.blankCount > 0) {
                    Spacer(Modifier.height(6.dp))
                    DsText("填空 ${card.blankCount} 空", style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant)
                }

                // Blank knowledge points are skipped, so no dangling "知识点 · " label appears.
                if (card.knowledgePoint.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    DsText("知识点 · ${card.knowledgePoint}", style = DsTextStyle.Footnote, color = DsTheme.colors.primary)
                }
            }
        }
    }
}

// Padded content of the library screen: the search field, the stats row, the loading and
// empty states, the bank list and the create dialog.
@Composable
private fun LibraryScreenContent(
    state: LibraryUiState,
    onQueryChange: (String) -> Unit,
    onDismissDialog: () -> Unit,
    onBankClick: (BankSummary) -> Unit,
    showDialog: MutableState<Boolean>,
    nameState: MutableState<String>,
    descState: MutableState<String>,
    onConfirmCreate: (name: String, description: String) -> Unit,
    padding: PaddingValues,
) {
    // The bottom inset is applied as outer padding. The top inset goes into the content padding,
    // so the first item starts below the top bar while scrolled items can still pass under it.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(bottom = padding.calculateBottomPadding()),
        contentPadding = PaddingValues(
            start = DsSpacing.screen,
            end = DsSpacing.screen,
            top = padding.calculateTopPadding() + 8.dp,
            bottom = 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The search field is the first list item and scrolls away with the list.
        item {
            DsSearchField(
                query = state.query,
                onQueryChange = onQueryChange,
                placeholder = "搜索题库",
            )
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts all banks in state.banks, not only those matching the current query,
                // together with the view model's questionCount.
                DsText(
                    text = "${state.banks.size} 个题库 · ${state.questionCount} 道题",
                    style = DsTextStyle.Caption,
                    color = DsTheme.colors.onSurfaceVariant,
                )
                DsTag(text = "本地", tone = DsTagTone.Primary)
            }
        }

        // While importing, a loading bar with a fixed 5% progress and a parsing label is shown
        // above the list.
        if (state.importing) {
            item { DsLoadingBar(progress = 0.05f, label = "正在解析文件...") }
        }
        // The failure card appears whenever createError is set. Tapping it runs onDismissDialog,
        // which the caller maps to clearing that error.
        if (state.createError != null) {
            item { LibraryFailureCard(onClick = onDismissDialog, state = state) }
        }

        when {
            // Order matters: loading wins over the empty state, and the empty state wins over the
            // list, so no bank cards appear while loading.
            state.loading -> item {
                DsLoadingBar(progress = null)
            }
            // With a blank query the empty state suggests importing and offers a create action.
            // With a query it only suggests another keyword and has no action.
            state.filteredBanks.isEmpty() -> item {
                val emptyTitle = if (state.query.isBlank()) "还没有题库"
                                 else "没有匹配的题库"
                val emptySub = if (state.query.isBlank())
                    "导入 TXT / DOCX / PDF，或先新建一个空题库。"
                else "换一个关键词试试。"
                DsEmptyState(
                    title = emptyTitle,
                    body = emptySub,
                    actionLabel = if (state.query.isBlank()) "新建题库" else null,
                    onAction = if (state.query.isBlank()) ({ showDialog.value = true }) else null,
                )
            }
            else -> {
                // One item renderer serves the whole filtered list. Items are keyed by bank id, so
                // each card keeps its remembered state when filtering reorders the list.
                val bankItem = LibraryScreenItemContent(state.filteredBanks, onBankClick)
                items(state.filteredBanks.size, key = { state.filteredBanks[it].id }) { bankItem(this, it) }
            }
        }
    }

    // The dialog is composed outside the LazyColumn, so it stays up however the list scrolls.
    if (showDialog.value) {
        DsDialog(
            title = "新建题库",
            onDismiss = {
                if (!state.creating) {
                    onDismissDialog()
                    showDialog.value = false
                }
            },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The fields write straight into the MutableStates owned by LibraryScreen, so
                    // typed text survives recomposition of this composable.
                    DsTextField(
                        value = nameState.value,
                        onValueChange = { nameState.value = it },
                        label = "题库名称 *",
                        placeholder = "例如：我的法律题库",
                        enabled = !state.creating,
                    )
                    DsTextField(
                        value = descState.value,
                        onValueChange = { descState.value = it },
                        label = "描述（可选）",
                        placeholder = "简要描述这个题库的内容",
                        enabled = !state.creating,
                    )
                    // The create error also shows inside the dialog while it is open.
                    state.createError?.let {
                        DsText(
                            text = it,
                            style = DsTextStyle.Caption,
                            color = DsTheme.colors.danger,
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    ) {
                        // Cancel clears any create error and closes the dialog but keeps the typed
                        // name and description.
                        DsButton(
                            text = "取消",
                            onClick = {
                                onDismissDialog()
                                showDialog.value = false
                            },
                            enabled = !state.creating,
                        )
                        // Create is enabled only for a non-blank name; "   " keeps it disabled.
                        // The values are trimmed before they are sent, the fields are cleared and
                        // the dialog closes at once, without waiting for the result. A later
                        // failure surfaces through createError on the failure card, and success
                        // navigates through the createdBankId effect.
                        DsButton(
                            text = "创建",
                            onClick = {
                                onConfirmCreate(nameState.value.trim(), descState.value.trim())
                                nameState.value = ""
                                descState.value = ""
                                showDialog.value = false
                            },
                            enabled = nameState.value.isNotBlank() && !state.creating,
                        )
                    }
                }
            },
        )
    }
}

// Helpers for turning question types into labels and formatting epoch times as
// month-day text.

private fun typeLabel(type: QuestionType): String = when (type) {
    // Maps each question type to its short Chinese tag text; the when is exhaustive over
    // QuestionType.
    QuestionType.SINGLE_CHOICE -> "单选"
    QuestionType.MULTIPLE_CHOICE -> "多选"
    QuestionType.TRUE_FALSE -> "判断"
    QuestionType.FILL_BLANK -> "填空"
    QuestionType.SHORT_ANSWER -> "简答"
}

/**
 * Formats as month-day in the device's default time zone, with no year. The same instant can
 * therefore show a different day on devices in different zones.
 */
private fun formatTime(epochMillis: Long): String {
    return DateTimeFormatter.ofPattern("MM-dd")
        .format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
}

/**
 * Reads the picked document on Dispatchers.IO and reports the outcome to the view model. Success
 * passes the file name, parsed questions and warnings. Any throwable from the read is caught and
 * reported as its message, or as "导入失败" when the message is null.
 */
private suspend fun importPickedDocument(context: Context, uri: Uri, viewModel: LibraryViewModel) {
    runCatching {
        withContext(Dispatchers.IO) { DocumentImporter.read(context, uri) }
    }
        .onSuccess { viewModel.importDocument(it.fileName, it.questions, it.warnings) }
        .onFailure { viewModel.setImportError(it.message ?: "导入失败") }
}

/**
 * Renders one bank card for a given list index. The click lambda opens that bank with the whole
 * BankSummary.
 */
private class LibraryScreenItemContent(
    private val items: List<BankSummary>,
    private val onOpenBank: (BankSummary) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The click lambda is remembered against the callback and the bank, so BankCard gets the
        // same lambda instance across recompositions while neither changes.
        val onClick = remember(onOpenBank, item) { { onOpenBank(item) } }
        BankCard(item, onClick)
    }
}

/**
 * Renders one mistake entry by index: its stem, up to 2 lines, and a danger tag with its wrong
 * count.
 */
private class BankDetailMistakeItem(
    private val items: List<MistakeSummary>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val summary = items[i]
        DsCard {
            Row(
                Modifier.fillMaxWidth().padding(14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the stem take the free width, so the count tag is never pushed
                // off the row.
                DsText(
                    summary.stem,
                    modifier = Modifier.weight(1f),
                    style = DsTextStyle.BodySmall,
                    maxLines = 2,
                )
                Spacer(Modifier.width(8.dp))
                DsTag("错 ${summary.wrongCount} 次", tone = DsTagTone.Danger)
            }
        }
    }
}

/**
 * Renders one question by index through QuestionPreviewCard.
 */
private class BankDetailQuestionItem(
    private val items: List<QuestionCard>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        QuestionPreviewCard(items[i])
    }
}
