/*
 * Lists four top-level tabs, each pairing a display label with a design-system icon, in
 * declaration order.
 */
package com.welvarix.app

import androidx.compose.ui.graphics.vector.ImageVector
import com.welvarix.core.designsystem.DsIcons

enum class AppTab(
    val label: String,
    val icon: ImageVector,
) {
    Home("首页", DsIcons.Home),
    Library("题库", DsIcons.Library),
    Stats("统计", DsIcons.Stats),
    Settings("设置", DsIcons.Settings),
}
