/*
 * Holds fixed lazy-list item bodies as top-level LazyItemScope extension lambdas that take no
 * arguments or state. Each renders only constant text through the design-system card and text
 * components.
 */
package com.welvarix.feature.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme

/**
 * Two-line card: a subtitle, a 4.dp gap, then a footnote in onSurfaceVariant, all inside one
 * 16.dp-padded Column.
 */
internal val ParsingCardItem: @Composable LazyItemScope.() -> Unit = {
    DsCard { Column(Modifier.padding(16.dp)) { DsText("正在解析文档…", style = DsTextStyle.Subtitle); Spacer(Modifier.height(4.dp)); DsText("TXT / DOCX / PDF 在本地解析；扫描件会提示先 OCR。", style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant) } }
}

/**
 * Single caption line, with the padding on the text itself rather than on a wrapping Column.
 */
internal val ReadingCardItem: @Composable LazyItemScope.() -> Unit = {
    DsCard { DsText("正在读取题库…", modifier = Modifier.padding(16.dp), style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant) }
}

/**
 * Bare headline with no card or padding of its own.
 */
internal val ChapterHeaderItem: @Composable LazyItemScope.() -> Unit = {
    DsText("章节", style = DsTextStyle.Headline)
}

/**
 * Adds only 4.dp of horizontal padding and none vertically.
 */
internal val LowConfidenceNoteItem: @Composable LazyItemScope.() -> Unit = {
    DsText("低置信度题目请先在\u201c人工校对\u201d中确认；刷题记录会用于错题与正确率统计。", modifier = Modifier.padding(horizontal = 4.dp), style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant)
}
