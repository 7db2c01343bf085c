/*
 * Defines the Settings screen's static pieces as top-level composable lambdas: a top bar, section
 * headlines, a caption and a footnote as lazy-list items, and paired icon and tag slots for rows
 * in the appearance and data sections. Each val is created once, so the screen passes the same
 * lambda instances wherever these slots are used.
 */
package com.welvarix.feature.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar

internal val settingsTopBar: @Composable () -> Unit = { DsTopBar(title = "设置") }

internal val appearanceDataAboutCaption: @Composable LazyItemScope.() -> Unit = { DsText(text = "外观、数据与关于", modifier = Modifier.padding(horizontal = 3.dp), style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant) }

internal val appearanceHeadline: @Composable LazyItemScope.() -> Unit = { DsText(text = "外观", style = DsTextStyle.Headline) }

/**
 * All icons here are 20dp and decorative, with a null contentDescription. themeIconAlt repeats
 * this icon as a distinct object.
 */
internal val themeIcon: @Composable () -> Unit = { DsIcon(icon = DsIcons.Theme, contentDescription = null, modifier = Modifier.size(20.dp), tint = DsTheme.colors.primary) }

internal val changeTag: @Composable () -> Unit = { DsTag(text = "更改", tone = DsTagTone.Neutral) }

internal val themeIconAlt: @Composable () -> Unit = { DsIcon(icon = DsIcons.Theme, contentDescription = null, modifier = Modifier.size(20.dp), tint = DsTheme.colors.primary) }

internal val adaptedTag: @Composable () -> Unit = { DsTag(text = "已适配", tone = DsTagTone.Success) }

internal val dataHeadline: @Composable LazyItemScope.() -> Unit = { DsText(text = "数据", style = DsTextStyle.Headline) }

internal val fileIcon: @Composable () -> Unit = { DsIcon(icon = DsIcons.File, contentDescription = null, modifier = Modifier.size(20.dp), tint = DsTheme.colors.primary) }

internal val exportTag: @Composable () -> Unit = { DsTag(text = "导出", tone = DsTagTone.Neutral) }

/**
 * The import icon uses the warning color, matching the Warning tone of restoreTag. The other icons
 * use primary, and the other tags use the Neutral or Success tones.
 */
internal val importIcon: @Composable () -> Unit = { DsIcon(icon = DsIcons.Import, contentDescription = null, modifier = Modifier.size(20.dp), tint = DsTheme.colors.warning) }

internal val restoreTag: @Composable () -> Unit = { DsTag(text = "恢复", tone = DsTagTone.Warning) }

internal val aboutHeadline: @Composable LazyItemScope.() -> Unit = { DsText(text = "关于", style = DsTextStyle.Headline) }

/**
 * The footnote has 4dp of horizontal padding, slightly wider than the 3dp inset of
 * appearanceDataAboutCaption.
 */
internal val dataNote: @Composable LazyItemScope.() -> Unit = { DsText(text = "题匣数据默认只保存在本机；更新检查只读取 Gitee 的公开版本信息。", modifier = Modifier.padding(horizontal = 4.dp), style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant) }
