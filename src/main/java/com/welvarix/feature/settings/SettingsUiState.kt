/*
 * Screen state holding the selected ThemeMode, which defaults to SYSTEM.
 */
package com.welvarix.feature.settings

import com.welvarix.core.model.ThemeMode

data class SettingsUiState(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
)
