// Stand-in for the miuix library's extended icons: one solid placeholder shape per glyph.
package top.yukonga.miuix.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.icon.MiuixIcons

private val glyphs = HashMap<String, ImageVector>()

/** Builds a 24x24 vector with one filled path on first use and keeps it. */
private fun glyph(pathData: String): ImageVector = glyphs.getOrPut(pathData) {
    ImageVector.Builder("", 24.dp, 24.dp, 24f, 24f)
        .addPath(addPathNodes(pathData), fill = SolidColor(Color.Black))
        .build()
}

val MiuixIcons.Regular.Home: ImageVector get() = glyph("M12 3L21 11H18V21H6V11H3Z")
val MiuixIcons.Regular.Notes: ImageVector get() = glyph("M6 3H18V21H6Z")
val MiuixIcons.Regular.Report: ImageVector get() = glyph("M4 13H8V21H4ZM10 8H14V21H10ZM16 3H20V21H16Z")
val MiuixIcons.Regular.Settings: ImageVector get() = glyph("M12 3A9 9 0 1 1 12 21A9 9 0 1 1 12 3Z")
val MiuixIcons.Regular.Back: ImageVector get() = glyph("M15 4L17 6L11 12L17 18L15 20L7 12Z")
val MiuixIcons.Regular.Search: ImageVector get() = glyph("M10 3A7 7 0 1 1 10 17A7 7 0 1 1 10 3ZM14.5 16L16 14.5L21 19.5L19.5 21Z")
val MiuixIcons.Regular.Import: ImageVector get() = glyph("M10 3H14V11H18L12 17L6 11H10ZM5 19H19V21H5Z")
val MiuixIcons.Regular.ChevronForward: ImageVector get() = glyph("M9 4L17 12L9 20L7 18L13 12L7 6Z")
val MiuixIcons.Regular.Add: ImageVector get() = glyph("M11 4H13V11H20V13H13V20H11V13H4V11H11Z")
val MiuixIcons.Regular.File: ImageVector get() = glyph("M6 2H14L19 7V22H6Z")
val MiuixIcons.Regular.Answer: ImageVector get() = glyph("M12 3L22 21H2Z")
val MiuixIcons.Regular.Folder: ImageVector get() = glyph("M3 5H10L12 7H21V19H3Z")
val MiuixIcons.Regular.Info: ImageVector get() = glyph("M12 2L22 12L12 22L2 12Z")
val MiuixIcons.Regular.Theme: ImageVector get() = glyph("M12 3A9 9 0 0 1 12 21Z")
