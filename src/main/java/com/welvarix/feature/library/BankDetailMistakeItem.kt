package com.welvarix.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.model.MistakeSummary

/**
 * Draws the mistake at index i as a card. i must lie within items, or the lookup throws.
 */
private class BankDetailMistakeItem(
    private val items: List<MistakeSummary>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val summary = items[i]
        DsCard {
            Row(
                Modifier.fillMaxWidth().padding(14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the stem whatever width the tag leaves, so a long stem wraps
                // within two lines and never pushes the tag out.
                DsText(
                    summary.stem,
                    modifier = Modifier.weight(1f),
                    style = DsTextStyle.BodySmall,
                    maxLines = 2,
                )
                Spacer(Modifier.width(8.dp))
                // Shows the wrong-answer count from the summary in a danger-toned tag.
                DsTag("错 ${summary.wrongCount} 次", tone = DsTagTone.Danger)
            }
        }
    }
}
