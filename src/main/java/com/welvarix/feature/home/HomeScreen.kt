/*
 * Shows a home screen with a summary card of local question banks, a list of bank summaries and
 * two fixed information cards. HomeRoute builds a HomeViewModel from the given
 * ObserveBanksUseCase, collects its state with lifecycle awareness and hands that state to
 * HomeScreen with two navigation callbacks. HomeScreen picks a loading card, an empty card or one
 * BankRow per bank from the state. BankRow formats one BankSummary and turns a tap into a call
 * with that bank's id.
 */
package com.welvarix.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsLargeTopBar
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.domain.usecase.ObserveBanksUseCase
import com.welvarix.core.model.BankSummary
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun HomeRoute(
    observeBanks: ObserveBanksUseCase,
    onOpenLibrary: () -> Unit,
    onOpenBank: (String) -> Unit,
) {
    // viewModel() reuses an existing HomeViewModel held by the current ViewModelStoreOwner, so the
    // initializer runs only on first creation and a later observeBanks argument is ignored for
    // that instance.
    val viewModel: HomeViewModel = viewModel(
        factory = viewModelFactory {
            initializer { HomeViewModel(observeBanks) }
        },
    )
    // Collection pauses while the lifecycle is below STARTED, and each new value recomposes
    // HomeScreen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    HomeScreen(state = state, onOpenLibrary = onOpenLibrary, onOpenBank = onOpenBank)
}

@Composable
private fun HomeScreen(
    state: HomeUiState,
    onOpenLibrary: () -> Unit,
    onOpenBank: (String) -> Unit,
) {
    // The top inset goes into contentPadding, 10dp higher, so rows can scroll under the top bar
    // while the first row starts below it. For example, a 64dp inset puts the first row at 74dp.
    // The bottom inset is a modifier padding instead, so it shrinks the list's viewport.
    DsScaffold(
        topBar = {
            DsLargeTopBar(title = "刷题", largeTitle = "刷题")
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = padding.calculateBottomPadding()),
            contentPadding = PaddingValues(
                start = DsSpacing.screen,
                top = padding.calculateTopPadding() + 10.dp,
                end = DsSpacing.screen,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Headings are separate items so that spacedBy(14.dp) also separates them from the
            // cards.
            item {
                DsText("继续刷题", style = DsTextStyle.Title)
            }
            item {
                DsCard {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text column all width left after the fixed 48dp
                        // BoxLogo.
                        Column(modifier = Modifier.weight(1f)) {
                            DsText("本地题库", style = DsTextStyle.Subtitle)
                            Spacer(Modifier.height(4.dp))
                            // Both counts come straight from the state and are not summed here; 3
                            // banks and 120 questions render as "3 个题库 · 120 道题".
                            DsText(
                                "${state.banks.size} 个题库 · ${state.questionCount} 道题",
                                style = DsTextStyle.Caption,
                                color = DsTheme.colors.onSurfaceVariant,
                            )
                        }
                        BoxLogo()
                    }
                    // This row holds only one weighted button, so spacedBy has no effect until a
                    // second child is added.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        DsButton("查看题库", onOpenLibrary, modifier = Modifier.weight(1f))
                    }
                }
            }
            item {
                DsText("最近题库", style = DsTextStyle.Title)
            }
            when {
                // Order matters: loading is checked first, so an empty list shows the loading card
                // while loading is true. In the else branch, each bank's id is its item key, which
                // keeps item state attached to the bank when the list reorders. LazyColumn rejects
                // two items with the same key, so ids must be unique within banks.
                state.loading -> item {
                    DsCard(modifier = Modifier.padding(vertical = 24.dp)) {
                        DsEmptyState(title = "正在加载…")
                    }
                }
                // This card is reached only when loading is false and there are no banks.
                state.banks.isEmpty() -> item {
                    DsCard(modifier = Modifier.padding(vertical = 24.dp)) {
                        DsEmptyState(title = "暂无题库", body = "先导入一套题，再开始今天的复习")
                    }
                }
                else -> items(state.banks, key = { it.id }) { bank ->
                    BankRow(summary = bank, onClick = { onOpenBank(bank.id) })
                }
            }
            item {
                DsText("同步与备份", style = DsTextStyle.Title)
            }
            item {
                // This card and the next have no onClick, so their chevrons are decorative and get
                // a null content description.
                DsCard {
                    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            DsText("让更新继续跑", style = DsTextStyle.Subtitle)
                            Spacer(Modifier.height(3.dp))
                            DsText("不把刷题记录硬塞进云端", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
                        }
                        DsIcon(DsIcons.ChevronForward, null, tint = DsTheme.colors.onSurfaceVariant)
                    }
                }
            }
            item {
                DsCard {
                    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            DsText("默认只做本地备份", style = DsTextStyle.Subtitle)
                            Spacer(Modifier.height(3.dp))
                            DsText("换机时用你自己信任的方式迁移", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
                        }
                        DsIcon(DsIcons.ChevronForward, null, tint = DsTheme.colors.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

@Composable
private fun BankRow(summary: BankSummary, onClick: () -> Unit) {
    // The whole card is the click target, and onClick already carries the bank id captured by
    // HomeScreen.
    DsCard(onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // The name is cut to one line so every row keeps the same header height.
                DsText(summary.name, style = DsTextStyle.Subtitle, maxLines = 1)
                Spacer(Modifier.height(4.dp))
                // ifBlank swaps an empty or whitespace-only description for a fixed label, so the
                // caption line never collapses.
                DsText(
                    summary.description.ifBlank { "本地题库" },
                    style = DsTextStyle.Caption,
                    color = DsTheme.colors.onSurfaceVariant,
                    maxLines = 2,
                )
                Spacer(Modifier.height(8.dp))
                // With 50 questions and 4 chapters, the text reads "50 道题 · 4 个章节 · " followed by
                // the month-day from formatTime.
                DsText(
                    "${summary.questionCount} 道题 · ${summary.chapterCount} 个章节 · ${formatTime(summary.updatedAt)}",
                    style = DsTextStyle.Footnote,
                    color = DsTheme.colors.onSurfaceVariant,
                )
            }
            Spacer(Modifier.width(12.dp))
            // Unlike the static cards, this chevron has a content description, so screen readers
            // announce it.
            DsIcon(DsIcons.ChevronForward, "打开题库", modifier = Modifier.size(20.dp), tint = DsTheme.colors.onSurfaceVariant)
        }
    }
}

@Composable
private fun BoxLogo() {
    // clip comes before background so the fill is drawn only inside the rounded shape. In the
    // other order, the square corners would show.
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(DsTheme.colors.primary),
        contentAlignment = Alignment.Center,
    ) {
        DsText("题", style = DsTextStyle.Headline, color = DsTheme.colors.onPrimary)
    }
}

/**
 * Converts epoch milliseconds to the device's default time zone and keeps only month and day, so
 * the same instant can show different days on devices in different zones. Updates a year apart
 * also render the same. A new formatter is built on each call.
 */
private fun formatTime(epochMillis: Long): String =
    DateTimeFormatter.ofPattern("MM-dd")
        .format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
