/*
 * Holds one color per named role of the design system as a data class, so palettes compare and
 * copy by value.
 */
package com.welvarix.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * The last three fields share names with the three DsConfidence levels, but nothing here maps one
 * to the other.
 */
data class DsColors(
    val background: Color,
    val surface: Color,
    val surfaceContainer: Color,
    val primary: Color,
    val onPrimary: Color,
    val onBackground: Color,
    val onSurfaceVariant: Color,
    val outline: Color,
    val danger: Color,
    val success: Color,
    val warning: Color,
    val lowConfidenceSurface: Color,
    val mediumConfidenceSurface: Color,
    val highConfidenceSurface: Color
)
