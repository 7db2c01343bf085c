/*
 * Holds the stats screen's fixed composable pieces as lambda values: a top bar, a header, a
 * loading card, an empty state, two section headlines and a notice card. Pieces with a
 * LazyItemScope receiver are built to be lazy-list item content, and ColumnScope pieces fill a
 * DsCard. Each card item wraps its matching content lambda, so editing the content changes what
 * the item shows. None of these pieces read any state, so their output depends only on the
 * design-system theme.
 */
package com.welvarix.feature.stats

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar

/**
 * Because these are vals in an object, each lambda is created once and the same instance is handed
 * to callers every time.
 */
object StatsScreenSingletons {
    internal val topBar: @Composable () -> Unit = {
        DsTopBar("\u7edf\u8ba1")
    }

    /**
     * Stacks a title over a caption, with a 4 dp gap between them; the caption uses the muted
     * onSurfaceVariant color.
     */
    internal val overviewHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Column {
            DsText("\u5b66\u4e60\u6982\u89c8", style = DsTextStyle.Title)
            Spacer(Modifier.height(4.dp))
            DsText(
                "\u5148\u770b\u9898\u5e93\u7ed3\u6784\uff1b\u5355\u8f6e\u7ec3\u4e60\u7ed3\u679c\u5728\u5237\u9898\u7ed3\u675f\u65f6\u5c55\u793a\u3002",
                style = DsTextStyle.Caption,
                color = DsTheme.colors.onSurfaceVariant
            )
        }
    }

    /**
     * Has a ColumnScope receiver so that it can be passed straight to DsCard as its content; the
     * 16 dp padding sits on the text itself.
     */
    internal val loadingCardContent: @Composable ColumnScope.() -> Unit = {
        DsText(
            "\u6b63\u5728\u6c47\u603b\u672c\u5730\u6570\u636e\u2026",
            Modifier.padding(16.dp),
            style = DsTextStyle.Caption,
            color = DsTheme.colors.onSurfaceVariant
        )
    }

    /**
     * Only wraps loadingCardContent in a card, so loading text and padding are changed there.
     */
    internal val loadingCardItem: @Composable LazyItemScope.() -> Unit = {
        DsCard(content = loadingCardContent)
    }

    /**
     * Uses the Stats icon, and takes a first text and a second text.
     */
    internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = {
        DsEmptyState(
            "\u8fd8\u6ca1\u6709\u53ef\u7edf\u8ba1\u7684\u9898\u76ee",
            "P2 \u5bfc\u5165\u6587\u6863\u3001P3 \u6821\u5bf9\u5165\u5e93\u540e\uff0c\u8fd9\u91cc\u4f1a\u663e\u793a\u9898\u578b\u3001\u7f6e\u4fe1\u5ea6\u548c\u5f85\u8865\u7b54\u6848\u3002",
            icon = DsIcons.Stats
        )
    }

    internal val typeHeadlineItem: @Composable LazyItemScope.() -> Unit = {
        DsText("\u9898\u578b\u5206\u5e03", style = DsTextStyle.Headline)
    }

    internal val confidenceHeadlineItem: @Composable LazyItemScope.() -> Unit = {
        DsText("\u7f6e\u4fe1\u5ea6", style = DsTextStyle.Headline)
    }

    /**
     * The row fills the card width with 16 dp padding and centres the icon vertically against the
     * text column.
     */
    internal val noticeCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            DsIcon(DsIcons.Info, null, Modifier.size(20.dp), DsTheme.colors.warning)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column the row width left after the 20 dp icon and 10 dp
            // spacer, so long text wraps instead of pushing the icon out.
            Column(Modifier.weight(1f)) {
                DsText("\u7ec3\u4e60\u6c47\u603b\u5c1a\u672a\u63a5\u5165", style = DsTextStyle.Body)
                Spacer(Modifier.height(3.dp))
                DsText(
                    "\u5355\u8f6e\u7b54\u9898\u3001\u6b63\u786e\u7387\u3001\u8df3\u8fc7\u4e0e\u8017\u65f6\u5df2\u8bb0\u5f55\uff1b\u6309\u9898\u5e93\u6c47\u603b\u5c06\u5728\u540e\u7eed\u7248\u672c\u63a5\u5165\u3002",
                    style = DsTextStyle.Footnote,
                    color = DsTheme.colors.onSurfaceVariant
                )
            }
        }
    }

    /**
     * Only wraps noticeCardContent in a card, so layout changes belong there.
     */
    internal val noticeCardItem: @Composable LazyItemScope.() -> Unit = {
        DsCard(content = noticeCardContent)
    }
}
