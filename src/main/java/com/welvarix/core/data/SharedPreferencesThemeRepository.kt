/*
 * Stores the theme mode in private shared preferences and mirrors it in a state flow, so observers
 * get the current value at once and then each later change.
 */
package com.welvarix.core.data

import android.content.Context
import com.welvarix.core.domain.repository.ThemeRepository
import com.welvarix.core.model.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SharedPreferencesThemeRepository(context: Context) : ThemeRepository {
    private val preferences = context.applicationContext.getSharedPreferences("welvarix_settings", Context.MODE_PRIVATE)
    /**
     * Reads preferences once at construction, and afterwards the flow changes only through
     * setThemeMode.
     */
    private val _themeMode = MutableStateFlow(read())
    private val _themeFlow = _themeMode.asStateFlow()

    override fun observeThemeMode(): Flow<ThemeMode> = _themeFlow

    override suspend fun setThemeMode(mode: ThemeMode) {
        // apply() writes to disk asynchronously, but the flow is updated at once either way.
        preferences.edit().putString(KEY_THEME_MODE, mode.name).apply()
        _themeMode.value = mode
    }

    private fun read(): ThemeMode {
        val value = preferences.getString(KEY_THEME_MODE, ThemeMode.SYSTEM.name)
        // A missing key or a stored name that matches no ThemeMode falls back to SYSTEM instead of
        // throwing.
        return runCatching { ThemeMode.valueOf(value ?: ThemeMode.SYSTEM.name) }.getOrDefault(ThemeMode.SYSTEM)
    }

    private companion object {
        const val KEY_THEME_MODE = "theme_mode"
    }
}
