/*
 * Handles Enter, numpad Enter and Space for one tab, calling activateTab with the shared drag
 * animation, index state and click callback on key release.
 */
package com.welvarix.core.designsystem.liquid

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TabEnterKeyListener(
    private val index: Int,
    private val dampedDrag: DampedDragAnimation,
    private val currentIndex: MutableIntState,
    private val onItemClickUpdated: State<(Int) -> Unit>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (
            event.key == Key.Enter ||
            event.key == Key.NumPadEnter ||
            event.key == Key.Spacebar
        ) {
            // Acting only on KeyUp fires once per press, not twice.
            if (event.type == KeyEventType.KeyUp) {
                activateTab(dampedDrag, currentIndex, onItemClickUpdated, index)
            }
            // Key-down events of these keys are consumed too, so they don't propagate.
            true
        } else {
            false
        }
}
