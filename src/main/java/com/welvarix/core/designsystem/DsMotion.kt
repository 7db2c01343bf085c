package com.welvarix.core.designsystem

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.SpringSpec
import top.yukonga.miuix.kmp.anim.AccelerateEasing
import top.yukonga.miuix.kmp.anim.DecelerateEasing
import top.yukonga.miuix.kmp.anim.folmeSpring

/**
 * Shared motion tokens.
 */
object DsMotion {
    /** Folme spring for modal enter. */
    fun <T> enterSpring(): SpringSpec<T> = folmeSpring(dampingRatio = 1.0f, response = 0.35f)

    /** Folme spring for modal exit. */
    fun <T> exitSpring(): SpringSpec<T> = folmeSpring(dampingRatio = 0.95f, response = 0.35f)

    /** Easing for modal/overlay appearance (deceleration). */
    val enterEase: Easing
        get() = DecelerateEasing()

    /** Easing for modal/overlay disappearance (acceleration). */
    val exitEase: Easing
        get() = AccelerateEasing()
}
