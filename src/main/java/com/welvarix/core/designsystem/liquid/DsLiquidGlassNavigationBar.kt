package com.welvarix.core.designsystem.liquid

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsNavItem
import com.welvarix.core.designsystem.DsShapes
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme

/**
 * Bottom bar: a floating capsule with every item's icon and label. The selected item is tinted
 * and backed by a faint primary fill. A click, or Enter/Space on a focused tab, selects it; a
 * horizontal drag shifts the capsule, which springs back on release. No glass or blur is drawn.
 */
@Composable
fun DsLiquidGlassNavigationBar(
    items: List<DsNavItem>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val dampedDrag = remember(scope) { DampedDragAnimation(scope) }
    // Reset whenever the caller's selection changes; an activation marks its tab before the
    // caller answers.
    val currentIndex = remember(selectedIndex) { mutableIntStateOf(selectedIndex) }
    val onItemClickUpdated = rememberUpdatedState(onSelected)

    Row(
        modifier = modifier
            .navigationBarsPadding()
            .padding(horizontal = DsSpacing.xl, vertical = DsSpacing.sm)
            .graphicsLayer { translationX = dampedDrag.offset.value }
            .shadow(2.dp, DsShapes.capsule)
            .background(DsTheme.colors.surfaceContainer, DsShapes.capsule)
            .pointerInput(dampedDrag) {
                detectDragGestures(
                    onDragEnd = { dampedDrag.release() },
                    onDragCancel = { dampedDrag.release() },
                ) { change, dragAmount ->
                    change.consume()
                    dampedDrag.move(dragAmount)
                }
            }
            .padding(DsSpacing.xs),
        horizontalArrangement = Arrangement.spacedBy(DsSpacing.xxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEachIndexed { index, item ->
            val selected = index == currentIndex.intValue
            val tint = if (selected) DsTheme.colors.primary else DsTheme.colors.onSurfaceVariant
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(DsShapes.capsule)
                    .background(if (selected) DsTheme.colors.primary.copy(alpha = 0.12f) else Color.Transparent)
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { activateTab(dampedDrag, currentIndex, onItemClickUpdated, index) },
                    )
                    // After selectable, so the listener sees Enter/Space before the tab's own key
                    // handling does.
                    .onKeyEvent(TabEnterKeyListener(index, dampedDrag, currentIndex, onItemClickUpdated))
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label below names the tab, so the icon stays silent for screen readers.
                DsIcon(icon = item.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
                DsText(
                    text = item.label,
                    style = DsTextStyle.Footnote,
                    color = tint,
                    maxLines = 1,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}
