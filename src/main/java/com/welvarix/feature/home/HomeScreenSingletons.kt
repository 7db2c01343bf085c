/*
 * Holds the fixed pieces of the home screen as composable lambdas on one object: a top bar,
 * lazy-list item blocks for the header, section titles, loading and empty cards, the routes card
 * and a storage notice, plus icons and tags for the routes rows. Each card item passes a separate
 * ColumnScope content lambda to DsCard, and the routes content plugs the icon and tag lambdas into
 * the leading and trailing slots of DsListRow. None of the lambdas take parameters or hold state,
 * so the caller chooses which items to emit and in what order.
 */
package com.welvarix.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsListRow
import com.welvarix.core.designsystem.DsSectionTitle
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar

// Static composable lambdas shared by the home screen.
internal object HomeScreenSingletons {
    /**
     * Because these are properties of an object, each lambda is built once and the same instance
     * is handed over on every recomposition.
     */
    val topBar: @Composable () -> Unit = {
        DsTopBar("\u9898\u5323")
    }

    /**
     * The LazyItemScope receiver means this can only be invoked inside a lazy list item block.
     */
    val homeHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Column {
            DsText("\u9898\u5323", style = DsTextStyle.Hero)
            // 6 dp separates the headline from the body line, and the 12 dp spacer below gives the
            // tag row more room.
            Spacer(Modifier.height(6.dp))
            DsText(
                "\u628a\u8d44\u6599\u6536\u8fdb\u5323\u5b50\uff0c\u79bb\u7ebf\u4e5f\u80fd\u5237\u9898\u3002",
                style = DsTextStyle.Body,
                color = DsTheme.colors.onSurfaceVariant
            )
            Spacer(Modifier.height(12.dp))
            // spacedBy adds 8 dp only between the two tags, not before the first or after the
            // last.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DsTag("P1 \u00b7 \u672c\u5730\u9aa8\u67b6", DsTagTone.Primary)
                DsTag("\u65e0\u9700\u767b\u5f55", DsTagTone.Neutral)
            }
        }
    }

    val recentTitleItem: @Composable LazyItemScope.() -> Unit = {
        DsSectionTitle("\u6700\u8fd1\u9898\u5e93")
    }

    /**
     * Kept apart from loadingCardItem so that DsCard receives this same ColumnScope lambda each
     * time; the 16 dp padding wraps the text within the card.
     */
    val loadingCardContent: @Composable (ColumnScope.() -> Unit) = {
        DsText(
            "\u6b63\u5728\u6253\u5f00\u672c\u5730\u9898\u5e93\u2026",
            Modifier.padding(16.dp),
            DsTextStyle.Caption,
            DsTheme.colors.onSurfaceVariant
        )
    }

    /**
     * The content property is read when the item composes, not when the object initialises, so the
     * declaration order of these properties does not matter.
     */
    val loadingCardItem: @Composable LazyItemScope.() -> Unit = {
        DsCard(content = loadingCardContent)
    }

    /**
     * fillMaxWidth makes the column as wide as the card, so CenterHorizontally centres both lines
     * across the whole card rather than only against the wider line.
     */
    val emptyCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            DsText("\u9898\u5e93\u8fd8\u662f\u7a7a\u7684", style = DsTextStyle.Subtitle)
            Spacer(Modifier.height(6.dp))
            DsText(
                "\u5bfc\u5165 TXT / DOCX / PDF\uff0c\u6216\u5148\u65b0\u5efa\u4e00\u4e2a\u7a7a\u9898\u5e93\u3002",
                style = DsTextStyle.Caption,
                color = DsTheme.colors.onSurfaceVariant
            )
        }
    }

    val emptyCardItem: @Composable LazyItemScope.() -> Unit = {
        DsCard(content = emptyCardContent)
    }

    val routesTitleItem: @Composable LazyItemScope.() -> Unit = {
        DsSectionTitle("\u8def\u7ebf")
    }

    /**
     * DsTheme.colors is read at composition time, so icon tints follow the current theme instead
     * of a value fixed when the lambda was created.
     */
    val answerIcon: @Composable () -> Unit = {
        DsIcon(DsIcons.Answer, null, Modifier.size(20.dp), DsTheme.colors.success)
    }

    /**
     * p1DoneTag, p2DoneTag and p4DoneTag render the same tag but are three separate lambda
     * instances, one for each row.
     */
    val p1DoneTag: @Composable () -> Unit = {
        DsTag("\u5df2\u5b8c\u6210", DsTagTone.Success)
    }

    val importIcon: @Composable () -> Unit = {
        DsIcon(DsIcons.Import, null, Modifier.size(20.dp), DsTheme.colors.onSurfaceVariant)
    }

    val p2DoneTag: @Composable () -> Unit = {
        DsTag("\u5df2\u5b8c\u6210", DsTagTone.Success)
    }

    val statsIcon: @Composable () -> Unit = {
        DsIcon(DsIcons.Stats, null, Modifier.size(20.dp), DsTheme.colors.onSurfaceVariant)
    }

    val p4DoneTag: @Composable () -> Unit = {
        DsTag("\u5df2\u5b8c\u6210", DsTagTone.Success)
    }

    /**
     * Three DsListRow entries, each taking one icon lambda as leading and one done-tag lambda as
     * trailing; the rows appear top to bottom in the order written.
     */
    val routesContent: @Composable (ColumnScope.() -> Unit) = {
        Column {
            DsListRow(
                "P1 \u00b7 \u9aa8\u67b6\u4e0e\u9898\u5e93\u9884\u89c8",
                subtitle = "MIUIx \u8bbe\u8ba1\u7cfb\u7edf\u3001SQLite \u9898\u5e93\u3001\u56db Tab",
                leading = answerIcon,
                trailing = p1DoneTag
            )
            DsListRow(
                "P2 \u00b7 TXT / DOCX / PDF \u5bfc\u5165\u4e0e\u6821\u5bf9",
                subtitle = "SAF\u3001\u89c4\u5219\u62bd\u53d6\u3001PDF \u6309\u9875\u53d6\u6587\u5b57\u5c42",
                leading = importIcon,
                trailing = p2DoneTag
            )
            DsListRow(
                "P4 \u00b7 \u5237\u9898\u4e0e\u5373\u65f6\u5224\u9898",
                subtitle = "\u591a\u9009\u5168\u5bf9\u3001\u586b\u7a7a\u6a21\u7cca\u5339\u914d\u3001\u65e0\u7b54\u6848\u8df3\u8fc7",
                leading = statsIcon,
                trailing = p4DoneTag
            )
        }
    }

    val routesItem: @Composable LazyItemScope.() -> Unit = {
        DsCard(content = routesContent)
    }

    /**
     * Only 4 dp of horizontal padding is applied; no vertical padding is added here.
     */
    val storageNoticeItem: @Composable LazyItemScope.() -> Unit = {
        DsText(
            "\u6240\u6709\u5185\u5bb9\u4fdd\u5b58\u5728\u672c\u673a\uff1b\u9898\u5323\u4e0d\u4f1a\u628a\u8d44\u6599\u4e0a\u4f20\u5230\u670d\u52a1\u5668\u3002",
            Modifier.padding(horizontal = 4.dp),
            DsTextStyle.Footnote,
            DsTheme.colors.onSurfaceVariant
        )
    }
}
