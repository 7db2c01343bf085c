package com.welvarix.core.designsystem

import androidx.compose.ui.graphics.vector.ImageVector

/** A navigation item with a label and an icon. */
data class DsNavItem(val label: String, val icon: ImageVector)
