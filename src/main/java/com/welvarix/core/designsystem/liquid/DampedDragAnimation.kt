package com.welvarix.core.designsystem.liquid

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Horizontal drag offset of the navigation bar. A drag moves it with the finger; release, cancel
 * and a tab activation spring it back to 0. Work runs in [scope], so callers need not suspend.
 */
internal class DampedDragAnimation(private val scope: CoroutineScope) {
    val offset = Animatable(0f)

    fun move(dragAmount: Offset) {
        scope.launch { moveDampedOffset(offset, dragAmount) }
    }

    /** Settles after the drag ends or is cancelled. */
    fun release() {
        scope.launch { settleDampedOffsetAfterDrag(offset) }
    }

    /** Settles when a tab is activated, so a chosen tab is never shown shifted. */
    fun settle() {
        scope.launch { settleDampedOffsetOnTabActivation(offset) }
    }
}

/**
 * Selects the tab at [index]: the bar marks it at once through [currentIndex], then the latest
 * click callback is told.
 */
internal fun activateTab(
    dampedDrag: DampedDragAnimation,
    currentIndex: MutableIntState,
    onItemClickUpdated: State<(Int) -> Unit>,
    index: Int,
) {
    currentIndex.intValue = index
    dampedDrag.settle()
    onItemClickUpdated.value(index)
}
