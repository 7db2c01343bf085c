/*
 * Holds the theme mode: observed as a Flow, changed by a suspend setter.
 */
package com.welvarix.core.domain.repository

import com.welvarix.core.model.ThemeMode
import kotlinx.coroutines.flow.Flow

interface ThemeRepository {
    fun observeThemeMode(): Flow<ThemeMode>
    suspend fun setThemeMode(mode: ThemeMode)
}
