// Stand-in for the miuix library's icon set holder; the glyphs are in icon.extended.
package top.yukonga.miuix.kmp.icon

object MiuixIcons {
    object Regular
}
