/*
 * Raises backdrop saturation by half, leaving brightness and contrast unchanged.
 */
package com.welvarix.core.designsystem.liquid

import top.yukonga.miuix.kmp.blur.BackdropEffectScope
import top.yukonga.miuix.kmp.blur.colorControls

fun BackdropEffectScope.vibrancy() {
    colorControls(
        brightness = 0f,
        contrast = 1f,
        saturation = 1.5f
    )
}
