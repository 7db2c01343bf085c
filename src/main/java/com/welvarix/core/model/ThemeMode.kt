/*
 * Lists the three theme choices a setting can hold: SYSTEM, LIGHT and DARK.
 */
package com.welvarix.core.model

enum class ThemeMode { SYSTEM, LIGHT, DARK }
