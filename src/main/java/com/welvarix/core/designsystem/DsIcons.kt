/*
 * Gives design-system names to icons from the Miuix regular icon set, so callers use DsIcons
 * instead of the library. Each value is assigned once, when the object is first accessed, and
 * every later read returns that same ImageVector.
 */
package com.welvarix.core.designsystem

import androidx.compose.ui.graphics.vector.ImageVector
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.Add
import top.yukonga.miuix.kmp.icon.extended.Answer
import top.yukonga.miuix.kmp.icon.extended.Back
import top.yukonga.miuix.kmp.icon.extended.ChevronForward
import top.yukonga.miuix.kmp.icon.extended.File
import top.yukonga.miuix.kmp.icon.extended.Folder
import top.yukonga.miuix.kmp.icon.extended.Home
import top.yukonga.miuix.kmp.icon.extended.Import
import top.yukonga.miuix.kmp.icon.extended.Info
import top.yukonga.miuix.kmp.icon.extended.Notes
import top.yukonga.miuix.kmp.icon.extended.Report
import top.yukonga.miuix.kmp.icon.extended.Search
import top.yukonga.miuix.kmp.icon.extended.Settings
import top.yukonga.miuix.kmp.icon.extended.Theme

object DsIcons {
    val Home: ImageVector = MiuixIcons.Regular.Home
    /**
     * Library and Stats are the only entries whose names differ from the icons they point to,
     * which are Notes and Report.
     */
    val Library: ImageVector = MiuixIcons.Regular.Notes
    val Stats: ImageVector = MiuixIcons.Regular.Report
    val Settings: ImageVector = MiuixIcons.Regular.Settings

    /**
     * From here on, each property keeps the name of the library icon it wraps.
     */
    val Back: ImageVector = MiuixIcons.Regular.Back
    val Search: ImageVector = MiuixIcons.Regular.Search
    val Import: ImageVector = MiuixIcons.Regular.Import
    val ChevronForward: ImageVector = MiuixIcons.Regular.ChevronForward
    val Add: ImageVector = MiuixIcons.Regular.Add
    val File: ImageVector = MiuixIcons.Regular.File
    val Answer: ImageVector = MiuixIcons.Regular.Answer
    val Folder: ImageVector = MiuixIcons.Regular.Folder
    val Info: ImageVector = MiuixIcons.Regular.Info
    val Theme: ImageVector = MiuixIcons.Regular.Theme
}
