/*
 * Holds the About screen's fixed UI pieces as top-level composable lambdas, so each piece is one
 * object that callers pass by reference instead of building a new lambda where it is used. The
 * LazyItemScope receivers mean the headlines, card and note are meant to be lazy-list items.
 * emptyChangelogText is ColumnScope content that changelogCard hands to DsCard as its body.
 */
package com.welvarix.feature.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme

internal val updateHeadline: @Composable LazyItemScope.() -> Unit = { DsText(text = "更新", style = DsTextStyle.Headline) }

/**
 * The icon is decorative: a null contentDescription keeps it out of accessibility output.
 * infoIconAlt below draws the same icon as a separate object.
 */
internal val infoIcon: @Composable () -> Unit = { DsIcon(icon = DsIcons.Info, contentDescription = null, modifier = Modifier.size(20.dp), tint = DsTheme.colors.primary) }

internal val infoIconAlt: @Composable () -> Unit = { DsIcon(icon = DsIcons.Info, contentDescription = null, modifier = Modifier.size(20.dp), tint = DsTheme.colors.primary) }

internal val changelogHeadline: @Composable LazyItemScope.() -> Unit = { DsText(text = "更新日志", style = DsTextStyle.Headline) }

internal val emptyChangelogText: @Composable ColumnScope.() -> Unit = { DsText(text = "暂无更新日志。", modifier = Modifier.padding(16.dp), style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant) }

internal val changelogCard: @Composable LazyItemScope.() -> Unit = {
    DsCard(content = emptyChangelogText)
}

internal val changelogNote: @Composable LazyItemScope.() -> Unit = { DsText(text = "题匣的文档、题库和答题记录默认只保存在本机；检查更新只读取 Gitee 的公开版本信息。", modifier = Modifier.padding(horizontal = 4.dp), style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant) }
