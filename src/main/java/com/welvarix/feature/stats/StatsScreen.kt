/*
 * Renders a read-only statistics screen. StatsRoute gets a StatsViewModel built around the given
 * ObserveStatsUseCase, collects its state with lifecycle awareness and passes each snapshot to
 * StatsScreen. StatsScreen lays out a lazy list showing a skeleton while loading, an empty state
 * when there are no questions, and otherwise three metric cards, a per-type distribution and a
 * confidence distribution. DistributionRow turns a count and a total into one clamped fraction
 * that drives both the percentage text and the progress bar. typeLabel maps each QuestionType to
 * its display label.
 */
package com.welvarix.feature.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsProgress
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSectionHeader
import com.welvarix.core.designsystem.DsSkeleton
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.WelvarixCenterTopBar
import com.welvarix.core.domain.usecase.ObserveStatsUseCase
import com.welvarix.core.model.QuestionType

/**
 * 统计总览（总库/总题 + 类型、置信度分布 + 高亮深浅色）。
 * 纯展示：仅消费本地 Flow 聚合。
 */
@Composable
fun StatsRoute(observeStats: ObserveStatsUseCase) {
    // The initializer runs only when no StatsViewModel exists yet for the current
    // ViewModelStoreOwner. Later recompositions reuse that instance, so a different observeStats
    // passed in afterwards is not picked up.
    val viewModel: StatsViewModel = viewModel(
        initializer = { StatsViewModel(observeStats) },
    )
    // Collection pauses while the lifecycle is below STARTED. Each new StatsUiState emitted by the
    // view model recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    StatsScreen(state = state)
}

@Composable
private fun StatsScreen(state: StatsUiState) {
    DsScaffold(
        topBar = {
            WelvarixCenterTopBar(title = stringResource(R.string.tab_stats))
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(bottom = padding.calculateBottomPadding()),
            contentPadding = PaddingValues(
                start = DsSpacing.screen,
                top = padding.calculateTopPadding() + 10.dp,
                end = DsSpacing.screen,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { DsSectionHeader(title = stringResource(R.string.stats_overview)) }

            when {
                state.loading -> item { DsSkeleton() }
                state.stats.totalQuestions == 0 -> item {
                    DsEmptyState(
                        emoji = "📊",
                        title = stringResource(R.string.stats_empty_title),
                        body = stringResource(R.string.stats_empty_body),
                    )
                }
                else -> {
                    item {
                        // Each card gets weight 1f, so the three cards split the row width equally
                        // whatever their text length.
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            MetricCard(
                                label = "题库",
                                value = state.stats.totalBanks.toString(),
                                modifier = Modifier.weight(1f),
                            )
                            MetricCard(
                                label = "题目",
                                value = state.stats.totalQuestions.toString(),
                                modifier = Modifier.weight(1f),
                            )
                            MetricCard(
                                label = "待补答案",
                                value = state.stats.missingAnswers.toString(),
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }

                    item { DsSectionHeader(title = stringResource(R.string.stats_by_type)) }
                    item {
                        DsCard {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                                // Iterating QuestionType.entries instead of byType's keys gives
                                // every type a row. A type absent from the map shows as 0 with 0%.
                                QuestionType.entries.forEach { type ->
                                    val count = state.stats.byType[type] ?: 0
                                    DistributionRow(
                                        label = typeLabel(type),
                                        count = count,
                                        total = state.stats.totalQuestions,
                                        tone = DsTagTone.Neutral,
                                    )
                                }
                            }
                        }
                    }

                    item { DsSectionHeader(title = stringResource(R.string.stats_by_confidence)) }
                    item {
                        DsCard {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                                // The confidence rows divide by confidenceTotal, not
                                // totalQuestions, so their percentages are shares of that total.
                                DistributionRow(
                                    label = "高置信",
                                    count = state.stats.highConfidence,
                                    total = state.stats.confidenceTotal,
                                    tone = DsTagTone.Success,
                                )
                                DistributionRow(
                                    label = "待确认",
                                    count = state.stats.mediumConfidence,
                                    total = state.stats.confidenceTotal,
                                    tone = DsTagTone.Warning,
                                )
                                DistributionRow(
                                    label = "低置信",
                                    count = state.stats.lowConfidence,
                                    total = state.stats.confidenceTotal,
                                    tone = DsTagTone.Danger,
                                )
                            }
                        }
                    }

                    item {
                        DsText(
                            text = stringResource(R.string.stats_footnote),
                            style = DsTextStyle.Footnote,
                            color = DsTheme.colors.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

/** 总览数字卡：大字数值 + 小字标签。 */
@Composable
private fun MetricCard(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier goes to the card itself, which lets the weight set in the metric row
    // size the whole card.
    DsCard(modifier = modifier) {
        Column(Modifier.padding(14.dp)) {
            DsText(text = value, style = DsTextStyle.Title)
            Spacer(Modifier.height(2.dp))
            DsText(
                text = label,
                style = DsTextStyle.Footnote,
                color = DsTheme.colors.onSurfaceVariant,
            )
        }
    }
}

/** 一行「标签 + 数量 + 占比」分布条。 */
@Composable
private fun DistributionRow(label: String, count: Int, total: Int, tone: DsTagTone) {
    // A zero total yields 0 instead of the NaN a float 0/0 would give. The clamp keeps the
    // fraction within 0..1 even if count exceeds total. Example: count 3, total 8 gives 0.375.
    val fraction = if (total == 0) 0f else (count.toFloat() / total).coerceIn(0f, 1f)
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DsText(text = label, style = DsTextStyle.BodySmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                DsTag(text = count.toString(), tone = tone)
                Spacer(Modifier.width(6.dp))
                // toInt truncates, so 0.375 shows as "37%", and a row's percentages need not add
                // up to 100.
                DsText(
                    text = "${(fraction * 100).toInt()}%",
                    style = DsTextStyle.Footnote,
                    color = DsTheme.colors.onSurfaceVariant,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // DsProgress gets the same clamped fraction as the text, so bar length and percentage
        // always agree.
        DsProgress(progress = fraction)
    }
}

/**
 * The when has no else branch, so adding a QuestionType without a label here stops compilation
 * instead of showing an empty label.
 */
private fun typeLabel(type: QuestionType): String = when (type) {
    QuestionType.SINGLE_CHOICE -> "单选"
    QuestionType.MULTIPLE_CHOICE -> "多选"
    QuestionType.TRUE_FALSE -> "判断"
    QuestionType.FILL_BLANK -> "填空"
    QuestionType.SHORT_ANSWER -> "简答"
}
