/*
 * Keeps shared composable lambdas for navigation slots: three empty no-argument contents, two
 * empty RowScope contents and a back-arrow icon. Being top-level values, each is created once and
 * reused.
 */
package com.welvarix.core.designsystem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import top.yukonga.miuix.kmp.basic.Icon

internal val emptyContent1: @Composable () -> Unit = @Composable {}

internal val emptyContent2: @Composable () -> Unit = @Composable {}

internal val emptyContent3: @Composable () -> Unit = @Composable {}

/**
 * The tint is read from the theme at composition time, so the icon follows theme colour changes.
 */
internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = DsIcons.Back,
        contentDescription = "返回",
        tint = DsTheme.colors.onBackground,
    )
}

internal val emptyRowContent1: @Composable (RowScope.() -> Unit) = @Composable {}

internal val emptyRowContent2: @Composable (RowScope.() -> Unit) = @Composable {}
