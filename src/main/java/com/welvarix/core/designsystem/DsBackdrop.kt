/*
 * Provides two static composition locals for backdrop blur: an on/off flag that DsBackdropScope
 * overrides for a subtree, and a LayerBackdrop that DsBackdropHost creates and hands down to its
 * descendants. Because both locals are static, changing a provided value recomposes the whole
 * subtree under that provider.
 */
package com.welvarix.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.rememberLayerBackdrop

/**
 * Backdrop 模糊开关，默认开启。
 */
val LocalDsBackdropEnabled = staticCompositionLocalOf { true }

/** backdrop 宿主 CompositionLocal，未处于 [DsBackdropHost] 内时为 null。 */
val LocalDsBackdrop = staticCompositionLocalOf<LayerBackdrop?> { null }

/**
 * 包裹一棵子树，决定其内是否启用 Backdrop 模糊。
 */
@Composable
fun DsBackdropScope(
    enabled: Boolean,
    content: @Composable () -> Unit,
) {
    // Only the flag is replaced, so a LayerBackdrop provided by an outer host still reaches this
    // subtree.
    CompositionLocalProvider(
        LocalDsBackdropEnabled provides enabled,
        content = content,
    )
}

/**
 * 根级包裹：创建一个 [LayerBackdrop] 并通过 [LocalDsBackdrop] 下发给后代。
 * 主题底色（`background`）变化时重建绘制回调。
 */
@Composable
fun DsBackdropHost(
    content: @Composable () -> Unit,
) {
    val background = DsTheme.colors.background
    // 先绘制主题底色，再绘制内容
    val lastDraw = remember(background) {
        { scope: ContentDrawScope ->
            scope.drawRect(background)
            // The content is drawn after the rectangle so the theme colour stays underneath it;
            // reversing the order would cover the content.
            scope.drawContent()
        }
    }
    val backdrop = rememberLayerBackdrop(onDraw = lastDraw)
    // Descendants outside any host read null from LocalDsBackdrop instead of this backdrop.
    CompositionLocalProvider(LocalDsBackdrop provides backdrop) {
        content()
    }
}
