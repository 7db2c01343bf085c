// Plain stand-in for the miuix blur renderer: it records no layer and blurs nothing.
package top.yukonga.miuix.kmp.blur

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class LayerBackdrop(val onDraw: ContentDrawScope.() -> Unit)

@Composable
fun rememberLayerBackdrop(onDraw: ContentDrawScope.() -> Unit = { drawContent() }): LayerBackdrop =
    remember(onDraw) { LayerBackdrop(onDraw) }

fun Modifier.layerBackdrop(backdrop: LayerBackdrop): Modifier = this

enum class ProgressiveBlur { Top }

fun Modifier.progressiveTextureBlur(
    backdrop: LayerBackdrop,
    shape: Shape,
    blurRadius: Float,
    direction: ProgressiveBlur,
    enabled: Boolean,
): Modifier = this

interface BackdropEffectScope

/**
 * Empty here, so these values change nothing, unlike the library, which adjusts colors.
 */
fun BackdropEffectScope.colorControls(brightness: Float, contrast: Float, saturation: Float) {}
