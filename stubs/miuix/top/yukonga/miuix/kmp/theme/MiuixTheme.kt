// Stand-in for the miuix library's theme part: colour scheme, text styles and MiuixTheme.
package top.yukonga.miuix.kmp.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * This stub's ColorScheme has only eight colours and its TextStyles only nine styles, each with
 * just a size and sometimes a weight; the miuix library's colour scheme and text styles have many
 * more entries.
 */
class ColorScheme(
    val background: Color,
    val surface: Color,
    val surfaceContainer: Color,
    val primary: Color,
    val onPrimary: Color,
    val onBackground: Color,
    val onSurfaceVariantSummary: Color,
    val dividerLine: Color,
)

fun lightColorScheme(): ColorScheme = ColorScheme(
    background = Color(0xFFF7F7F7),
    surface = Color.White,
    surfaceContainer = Color.White,
    primary = Color(0xFF3482FF),
    onPrimary = Color.White,
    onBackground = Color(0xFF111111),
    onSurfaceVariantSummary = Color(0xFF8A8A8F),
    dividerLine = Color(0xFFE0E0E0),
)

fun darkColorScheme(): ColorScheme = ColorScheme(
    background = Color(0xFF0A0A0A),
    surface = Color(0xFF1C1C1E),
    surfaceContainer = Color(0xFF242426),
    primary = Color(0xFF4C8DFF),
    onPrimary = Color.White,
    onBackground = Color(0xFFF2F2F2),
    onSurfaceVariantSummary = Color(0xFF9A9AA0),
    dividerLine = Color(0xFF38383A),
)

class TextStyles(
    val title1: TextStyle,
    val title2: TextStyle,
    val title3: TextStyle,
    val subtitle: TextStyle,
    val body1: TextStyle,
    val body2: TextStyle,
    val button: TextStyle,
    val footnote1: TextStyle,
    val footnote2: TextStyle,
)

private fun style(size: Int, weight: FontWeight? = null) = TextStyle(fontSize = size.sp, fontWeight = weight)

fun defaultTextStyles(): TextStyles = TextStyles(
    title1 = style(32, FontWeight.Bold),
    title2 = style(24, FontWeight.Bold),
    title3 = style(20, FontWeight.SemiBold),
    subtitle = style(17, FontWeight.SemiBold),
    body1 = style(16),
    body2 = style(14),
    button = style(16, FontWeight.Medium),
    footnote1 = style(13),
    footnote2 = style(11),
)

private val LocalColorScheme = staticCompositionLocalOf { lightColorScheme() }
private val LocalTextStyles = staticCompositionLocalOf { defaultTextStyles() }

object MiuixTheme {
    val colorScheme: ColorScheme
        @Composable get() = LocalColorScheme.current

    val textStyles: TextStyles
        @Composable get() = LocalTextStyles.current
}

@Composable
fun MiuixTheme(
    colors: ColorScheme,
    textStyles: TextStyles = defaultTextStyles(),
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalColorScheme provides colors,
        LocalTextStyles provides textStyles,
        content = content,
    )
}
