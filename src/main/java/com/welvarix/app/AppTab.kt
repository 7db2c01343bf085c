package com.welvarix.app

import androidx.compose.ui.graphics.vector.ImageVector
import com.welvarix.core.designsystem.DsIcons

/**
 * Declaration order fixes each tab's ordinal and its position in entries.
 */
enum class AppTab(
    val label: String,
    val icon: ImageVector,
) {
    Home("首页", DsIcons.home),
    Library("题库", DsIcons.library),
    Stats("统计", DsIcons.stats),
    Settings("设置", DsIcons.settings),
}
