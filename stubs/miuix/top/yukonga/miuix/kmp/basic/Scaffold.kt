// Stand-in for the miuix library's Scaffold, top app bars and floating navigation bar.
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** The bars are laid over the content; the content gets their heights as padding. */
@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    SubcomposeLayout(modifier) { constraints ->
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val top = subcompose("topBar", topBar).map { it.measure(loose) }
        val bottom = subcompose("bottomBar", bottomBar).map { it.measure(loose) }
        val padding = PaddingValues(
            top = (top.maxOfOrNull { it.height } ?: 0).toDp(),
            bottom = (bottom.maxOfOrNull { it.height } ?: 0).toDp(),
        )
        val body = subcompose("content") { content(padding) }.map { it.measure(constraints) }
        layout(constraints.maxWidth, constraints.maxHeight) {
            body.forEach { it.place(0, 0) }
            top.forEach { it.place(0, 0) }
            bottom.forEach { it.place(0, constraints.maxHeight - it.height) }
        }
    }
}

@Composable
fun SmallTopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = MiuixTheme.colorScheme.background,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = modifier.fillMaxWidth().background(color).statusBarsPadding().height(56.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        navigationIcon()
        Text(
            text = title,
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            style = MiuixTheme.textStyles.title3,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        actions()
    }
}

/** Without scrolling there is no expanded state to show, so the large title sits in the small bar. */
@Composable
fun TopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = MiuixTheme.colorScheme.background,
    largeTitle: String = title,
    actions: @Composable RowScope.() -> Unit = {},
) {
    SmallTopAppBar(title = largeTitle, modifier = modifier, color = color, actions = actions)
}

@Composable
fun FloatingNavigationBar(
    modifier: Modifier = Modifier,
    color: Color,
    cornerRadius: Dp,
    horizontalAlignment: Alignment.Horizontal,
    itemSpacing: Dp,
    shadowElevation: Dp,
    showDivider: Boolean,
    defaultWindowInsetsPadding: Boolean,
    content: @Composable RowScope.() -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    Column(
        modifier = modifier.fillMaxWidth()
            .then(if (defaultWindowInsetsPadding) Modifier.navigationBarsPadding() else Modifier)
            .padding(12.dp),
        horizontalAlignment = horizontalAlignment,
    ) {
        Row(
            modifier = Modifier.shadow(shadowElevation, shape).clip(shape).background(color)
                .then(if (showDivider) Modifier.border(0.5.dp, MiuixTheme.colorScheme.dividerLine, shape) else Modifier)
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

@Composable
fun FloatingNavigationBarItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
) {
    val tint = if (selected) MiuixTheme.colorScheme.primary else MiuixTheme.colorScheme.onSurfaceVariantSummary
    Column(
        modifier = Modifier.clip(RoundedCornerShape(12.dp))
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(imageVector = icon, contentDescription = null, tint = tint)
        Text(
            text = label,
            color = tint,
            style = MiuixTheme.textStyles.footnote2,
            maxLines = 1,
        )
    }
}
