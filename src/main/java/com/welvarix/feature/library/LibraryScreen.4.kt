package com.welvarix.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.model.BankSummary

// Card body for one bank summary: an icon tile, the title,
// the update line, the description and the tags.
@Composable
private fun ColumnScope.BankCardContent(summary: BankSummary) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // clip precedes background so the 12% primary tint is cut to the rounded corners; in
            // the reverse order the fill would paint a square.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(DsTheme.colors.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative, so a null description keeps screen readers from
                // announcing it.
                DsIcon(
                    icon = DsIcons.library,
                    contentDescription = null,
                    tint = DsTheme.colors.primary,
                    modifier = Modifier.size(21.dp),
                )
            }
            Spacer(Modifier.width(12.dp))
            // Weight gives this column only the width left after the tile and chevron, so the
            // chevron stays at the row's end and a long name is cut to one line.
            Column(modifier = Modifier.weight(1f)) {
                DsText(summary.name, style = DsTextStyle.Subtitle, maxLines = 1)
                DsText(
                    "${summary.chapterCount} 个章节 · ${formatTime(summary.updatedAt)} 更新",
                    style = DsTextStyle.Footnote,
                    color = DsTheme.colors.onSurfaceVariant,
                )
            }
            DsIcon(
                icon = DsIcons.chevronForward,
                contentDescription = "打开",
                tint = DsTheme.colors.onSurfaceVariant,
                modifier = Modifier.size(20.dp),
            )
        }

        Spacer(Modifier.height(10.dp))
        // An empty or whitespace-only description shows a fixed fallback label instead of a blank
        // line.
        DsText(
            summary.description.ifBlank { "本地题库" },
            style = DsTextStyle.Caption,
            color = DsTheme.colors.onSurfaceVariant,
            maxLines = 2,
        )

        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            DsTag("${summary.questionCount} 题", tone = DsTagTone.Neutral)
            // This tag is constant and appears on every card.
            DsTag("离线可读", tone = DsTagTone.Success)
        }
    }
}
