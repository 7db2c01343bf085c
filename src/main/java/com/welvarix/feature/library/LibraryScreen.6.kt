package com.welvarix.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsButtonStyle
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.model.BankDetail
import com.welvarix.core.model.MistakeSummary
import com.welvarix.core.model.ReviewStatus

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
        DsCard {
            Column(Modifier.padding(18.dp)) {
                DsText(detail.bank.name, style = DsTextStyle.Title)
                Spacer(Modifier.height(6.dp))
                // A blank description, including whitespace-only, falls back to a fixed label so
                // the line never renders empty.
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
                // Practice buttons appear only when the bank has questions. The mistakes button
                // stays visible but disabled when there are no mistakes, and its label shows a
                // count only when it is non-zero.
                if (detail.questions.isNotEmpty()) {
                    Spacer(Modifier.height(14.dp))
                    DsButton("开始顺序刷题", onClick = onStart, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(8.dp))
                    DsButton(
                        if (mistakes.isEmpty()) "错题重练" else "错题重练（${mistakes.size}）",
                        onClick = onReviewMistakes,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = mistakes.isNotEmpty(),
                        style = DsButtonStyle.Secondary
                    )
                }
                // Counts every question not yet CONFIRMED. This is separate from the block above,
                // so the check button needs no questions-non-empty guard: with no questions the
                // count is 0 and the button is hidden.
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
        item { DsSectionTitle("章节") }
        // All chapters are composed in one lazy item inside a single card, so the rows and their
        // dividers share one rounded background.
        item {
            DsCard {
                Column {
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
                        // Dividers sit only between rows, never after the last one. The 44dp start
                        // inset equals 16 padding + 18 icon + 10 spacer, so each line starts under
                        // the chapter name, not under the icon.
                        if (idx != detail.chapters.lastIndex) {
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
        // Keys must be unique within the whole lazy list. A repeated questionId, or one that
        // collides with a question id below, makes Compose throw.
        items(
            items = mistakes,
            key = { it.questionId },
            itemContent = mistakeItemContent(mistakes)
        )
    }

    // 题目列表
    item {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            DsText("题目", style = DsTextStyle.Headline)
            DsText("${detail.questions.size} 道", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
        }
    }
    // The header above is emitted even for an empty bank, showing "0 道" with no rows below it.
    items(
        items = detail.questions,
        key = { it.id },
        itemContent = questionItemContent(detail.questions)
    )
    // Trailing space keeps the last question from ending flush with the list's bottom edge.
    item { Spacer(Modifier.height(24.dp)) }
}
