/*
 * Holds a leading search icon as a top-level composable lambda, so every use refers to one shared
 * instance. Its tint is read from the theme each time it composes.
 */
package com.welvarix.core.designsystem

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val searchLeadingIcon: @Composable () -> Unit = @Composable {
    DsIcon(
        icon = DsIcons.Search,
        contentDescription = null,
        modifier = Modifier.padding(horizontal = 4.dp).size(18.dp),
        tint = DsTheme.colors.onSurfaceVariant,
    )
}
