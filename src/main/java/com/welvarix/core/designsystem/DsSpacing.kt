package com.welvarix.core.designsystem

import androidx.compose.ui.unit.dp

/**
 * Shared spacing tokens, in dp.
 */
object DsSpacing {
    /**
     * Steps rise by 4dp from xxs through xl.
     */
    val xxs = 4.dp
    val xs = 8.dp
    val sm = 12.dp
    val md = 16.dp
    val lg = 20.dp
    val xl = 24.dp

    /** Screen edge padding. */
    val screen = 18.dp
}
