/*
 * Springs a horizontal offset back to zero when a tab is activated.
 */
package com.welvarix.core.designsystem.liquid

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun settleDampedOffsetOnTabActivation(offsetAnimation: Animatable<Float, AnimationVector1D>) {
    // Uses the same spring as the after-drag settle.
    offsetAnimation.animateTo(0f, spring(1f, 300f, 0.5f))
}
