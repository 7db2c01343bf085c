package com.welvarix.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar
import com.welvarix.core.domain.usecase.GetBankDetailUseCase
import com.welvarix.core.domain.usecase.GetMistakesUseCase
import com.welvarix.core.model.BankDetail
import com.welvarix.core.model.MistakeSummary

/**
 * Items are emitted in a fixed order: title, stats, actions, then the mistakes section.
 */
private fun bankDetailContentItems(
    detail: BankDetail,
    mistakes: List<MistakeSummary>,
    onStartPractice: () -> Unit,
    onStartWrongPractice: () -> Unit,
    onStartReview: () -> Unit,
    lazyListScope: LazyListScope,
) = with(lazyListScope) {
    item { BankTitle(detail) }
    item { BankStats(detail) }
    item { BankActions(detail, onStartPractice, onStartWrongPractice, onStartReview) }
    // The whole mistakes section is a single item. An empty list shows only the placeholder card.
    item {
        if (mistakes.isEmpty()) {
            DsCard(Modifier.fillMaxWidth(), null) { DsText("当前题库暂无错题", Modifier, DsTextStyle.BodySmall, DsTheme.colors.onSurfaceVariant) }
        } else {
            DsCard(Modifier.fillMaxWidth(), null) {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    DsIcon(DsIcons.Dismiss, "置顶", Modifier.size(22.dp), DsTheme.colors.brand)
                    Column(Modifier.padding(start = 10.dp).weight(1f)) {
                        DsText("置顶与刷题状态", Modifier, DsTextStyle.TitleSmall, DsTheme.colors.onSurface)
                        DsText("置顶：点亮星标 · 已学会：点亮 ✓", Modifier, DsTextStyle.LabelSmall, DsTheme.colors.onSurfaceVariant)
                    }
                }
            }
            // All mistake rows are in this one lazy item, so they are composed together, and the
            // list's 12.dp spacing does not separate them.
            repeat(mistakes.size) { mistakeIndex ->
                MistakeRow(mistakes[mistakeIndex])
            }
        }
    }
}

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
            // The initializer runs only when no view model exists yet for this key, so an existing
            // instance keeps the use cases it was first built with.
            initializer { BankDetailViewModel(getBankDetail, getMistakes) }
        },
    )
    // Keyed on bankId, so it loads on first composition and loads again whenever the bank id
    // changes.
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
 * The top bar falls back to the generic title whenever detail is null, including while loading.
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
            onNavigateBack = onBack,
        )
    },
) { padding ->
    when {
        // Loading is checked before the null detail, so the not-found state never appears while a
        // load is still running.
        state.loading -> DsText(
            "正在读取题库…",
            Modifier.fillMaxWidth().padding(padding).padding(24.dp),
            DsTextStyle.Caption,
            DsTheme.colors.onSurfaceVariant,
        )
        // A finished load with no detail shows the not-found state, and its action goes back.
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
    // Only the scaffold's top inset is used, and the bottom is a fixed 28.dp. For example, a 56.dp
    // top inset puts the first item at 66.dp.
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
        bankDetailContentItems(
            detail = detail,
            mistakes = mistakes,
            onStartPractice = onStartPractice,
            onStartWrongPractice = onStartWrongPractice,
            onStartReview = onStartReview,
            lazyListScope = this,
        )
    }
}
