package com.welvarix.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.theme.darkColorScheme
import top.yukonga.miuix.kmp.theme.lightColorScheme

/**
 * Dark-mode flag read by DsTheme.colors for the status colors; false outside [WelvarixTheme].
 */
val LocalDsDarkMode = staticCompositionLocalOf { false }

/**
 * App theme root: provides the dark-mode flag and the matching Miuix color scheme to [content].
 */
@Composable
fun WelvarixTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalDsDarkMode provides darkTheme) {
        MiuixTheme(
            colors = if (darkTheme) darkColorScheme() else lightColorScheme(),
            content = content,
        )
    }
}
