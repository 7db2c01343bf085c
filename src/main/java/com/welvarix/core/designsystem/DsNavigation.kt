/*
 * Wraps the Miuix scaffold, top bars and floating navigation bar in the app's design-system
 * styling. DsScaffold draws its content full-screen and, when enabled, records it as a layer
 * backdrop. It then overlays a fixed-height top region that blurs that backdrop, tints it with a
 * fading scrim and places the supplied top bar on top. DsTopBar and DsLargeTopBar draw with a
 * transparent background so that scrim shows through. DsFloatingNavigationBar maps a list of items
 * to a translucent floating bar driven by a selected index that the caller holds.
 */
package com.welvarix.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.FloatingNavigationBar
import top.yukonga.miuix.kmp.basic.FloatingNavigationBarItem
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.Scaffold
import top.yukonga.miuix.kmp.basic.SmallTopAppBar
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.layerBackdrop
import top.yukonga.miuix.kmp.blur.ProgressiveBlur
import top.yukonga.miuix.kmp.blur.progressiveTextureBlur
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop
import top.yukonga.miuix.kmp.shader.isRuntimeShaderSupported

@Composable
fun DsScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // A backdrop is remembered on every composition even when an ancestor supplies one through
    // LocalDsBackdrop; the local one wins, so content is recorded into, and blurred from, a shared
    // layer whenever one is provided.
    val backdrop = rememberLayerBackdrop()
    val localBackdrop = LocalDsBackdrop.current
    val activeBackdrop = localBackdrop ?: backdrop
    val backdropEnabled = LocalDsBackdropEnabled.current

    // Reserve space for top bar
    val topBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 56.dp

    // Blur needs both the backdrop flag and runtime shader support; without shader support the
    // content is still recorded as a backdrop, but only the gradient scrim is drawn over it.
    val canApplyBlur = backdropEnabled && isRuntimeShaderSupported()

    // The Scaffold's own topBar slot is left empty and its inner padding is ignored, so the bottom
    // bar's padding is not passed on; content instead gets top padding of status bar inset plus
    // 56.dp, e.g. a 24.dp status bar gives 80.dp, placing it below the overlaid bar while it stays
    // drawn behind it.
    Scaffold(
        modifier =
            modifier
                .fillMaxSize()
                .background(DsTheme.colors.background),
        topBar = {
            // The top bar is drawn inside the content, over a blurred scrim
        },
        bottomBar = bottomBar,
    ) { _ ->
        Box(modifier = Modifier.fillMaxSize()) {
            // Background content with backdrop source
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(DsTheme.colors.background)
                        .then(if (backdropEnabled) Modifier.layerBackdrop(activeBackdrop) else Modifier),
            ) {
                // Content pushed down to start below the top bar
                content(PaddingValues(top = topBarHeight))
            }

            // Top bar area with blur and gradient scrim
            Box(
                modifier =
                    Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .height(topBarHeight),
            ) {
                // This box fills the top region and samples activeBackdrop, the layer the content
                // box records, with a progressive blur of radius 150f oriented toward the top
                // edge.
                if (canApplyBlur) {
                    Box(
                        modifier =
                            Modifier
                                .matchParentSize()
                                .progressiveTextureBlur(
                                    backdrop = activeBackdrop,
                                    shape = RectangleShape,
                                    blurRadius = 150f,
                                    direction = ProgressiveBlur.Top,
                                    enabled = true,
                                ),
                    )
                }

                // Gradient scrim for Miuix-like transition
                Box(
                    modifier =
                        Modifier
                            .matchParentSize()
                            .background(
                                Brush.verticalGradient(
                                    0f to DsTheme.colors.background.copy(alpha = 0.62f),
                                    0.55f to DsTheme.colors.background.copy(alpha = 0.30f),
                                    1f to DsTheme.colors.background.copy(alpha = 0.02f),
                                ),
                            ),
                )

                // Top bar above the blur
                Box(modifier = Modifier.matchParentSize()) {
                    // The top bar is composed last so it draws above both the blur and the scrim;
                    // the scrim fades from 0.62 alpha at the top through 0.30 at 55% of the height
                    // to 0.02 at the bottom edge.
                    topBar()
                }
            }
        }
    }
}

/**
 * Renders a small Miuix bar with a transparent color so DsScaffold's blur and scrim show through;
 * the back button is composed only when onBack is non-null.
 */
@Composable
fun DsTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    SmallTopAppBar(
        title = title,
        modifier = modifier,
        color = Color.Transparent,
        navigationIcon = {
            if (onBack != null) {
                IconButton(onClick = onBack, content = backIcon)
            }
        },
        actions = actions,
    )
}

/**
 * Passes both a collapsed title and a largeTitle to TopAppBar, also transparent; unlike DsTopBar
 * it offers no back action.
 */
@Composable
fun DsLargeTopBar(
    title: String,
    largeTitle: String,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        title = title,
        modifier = modifier,
        color = Color.Transparent,
        largeTitle = largeTitle,
        actions = actions,
    )
}

/**
 * The bar is tinted at 24% alpha of surfaceContainer, and the library's default window-inset
 * padding is turned off, leaving any inset handling to the caller's modifier.
 */
@Composable
fun DsFloatingNavigationBar(
    items: List<DsNavItem>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    FloatingNavigationBar(
        modifier = modifier,
        color = DsTheme.colors.surfaceContainer.copy(alpha = 0.24f),
        cornerRadius = 28.dp,
        horizontalAlignment = Alignment.CenterHorizontally,
        itemSpacing = 32.dp,
        shadowElevation = 2.dp,
        showDivider = false,
        defaultWindowInsetsPadding = false,
    ) {
        // Selection is by position: an item is selected only when its index equals selectedIndex,
        // so a value such as -1 selects none; clicks just report the index, and the highlight
        // moves only after the caller updates selectedIndex.
        items.forEachIndexed { index, item ->
            FloatingNavigationBarItem(
                selected = index == selectedIndex,
                onClick = { onSelected(index) },
                icon = item.icon,
                label = item.label,
            )
        }
    }
}
