/*
 * Builds the lazy-list item content for a changelog: the returned lambda takes an item index,
 * looks up that section, and draws a card with its version and one row per entry. Each entry's tag
 * picks its tone through tagTone. The index must lie within sections, or the lookup throws.
 */
package com.welvarix.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme

/**
 * Composable content lambda for a single changelog section item.
 */
internal fun ChangeSectionItemContent(sections: List<ChangeSection>): @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val section = sections[idx]
    DsCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The version is prefixed with "v", so version 2.1.0 shows as v2.1.0.
            DsText("v${section.version}", style = DsTextStyle.Subtitle)
            // An empty items list leaves the card showing only the version line.
            section.items.forEach { item ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DsTag(item.tag, tone = tagTone(item.tag))
                    DsText(item.text, style = DsTextStyle.BodySmall, color = DsTheme.colors.onBackground,
                        modifier = Modifier.padding(top = 2.dp))
                }
            }
        }
    }
}

/**
 * Matching is exact string equality. Two tags share Warning, and any unlisted tag, including an
 * empty one, falls back to Neutral.
 */
internal fun tagTone(tag: String): DsTagTone = when (tag) {
    "新增" -> DsTagTone.Primary
    "优化" -> DsTagTone.Success
    "修复" -> DsTagTone.Danger
    "重构" -> DsTagTone.Neutral
    "移除" -> DsTagTone.Warning
    "调整" -> DsTagTone.Warning
    else -> DsTagTone.Neutral
}
