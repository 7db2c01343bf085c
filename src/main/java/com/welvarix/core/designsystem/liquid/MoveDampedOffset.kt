/*
 * Applies one drag step to a horizontal offset at once.
 */
package com.welvarix.core.designsystem.liquid

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset

internal suspend fun moveDampedOffset(offsetAnimation: Animatable<Float, AnimationVector1D>, dragAmount: Offset) {
    // Only x counts; snapTo stops any running spring.
    offsetAnimation.snapTo(offsetAnimation.value + dragAmount.x)
}
