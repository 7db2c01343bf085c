/*
 * Builds the design-system color set from the current Miuix color scheme plus the dark-mode
 * composition local.
 */
package com.welvarix.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import top.yukonga.miuix.kmp.theme.MiuixTheme

object DsTheme {
    val colors: DsColors
        /**
         * This is a Composable getter, so each read builds a new DsColors from current composition
         * values. It can only be read during composition and follows theme changes on
         * recomposition.
         */
        @Composable
        get() {
            val isDark = LocalDsDarkMode.current
            val miuixColors = MiuixTheme.colorScheme
            // Base colors come from the Miuix scheme; status colors switch on dark mode
            return DsColors(
                miuixColors.background,
                miuixColors.surface,
                miuixColors.surfaceContainer,
                miuixColors.primary,
                miuixColors.onPrimary,
                miuixColors.onBackground,
                miuixColors.onSurfaceVariantSummary,
                miuixColors.dividerLine,
                if (isDark) Color(0xFFFF7B72) else Color(0xFFC93636),
                if (isDark) Color(0xFF6FD48B) else Color(0xFF247A45),
                if (isDark) Color(0xFFFFC15C) else Color(0xFF9A5B00),
                if (isDark) Color(0xFF4A2323) else Color(0xFFFFECEC),
                if (isDark) Color(0xFF44351B) else Color(0xFFFFF5E3),
                if (isDark) Color(0xFF1F3A29) else Color(0xFFEAF7EE)
            )
        }
}
