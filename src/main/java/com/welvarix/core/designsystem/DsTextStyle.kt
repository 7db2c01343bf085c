/*
 * Names the text roles that DsText maps one-to-one onto Miuix text styles.
 */
package com.welvarix.core.designsystem

enum class DsTextStyle {
    Hero,
    Title,
    Headline,
    Subtitle,
    Body,
    BodySmall,
    Label,
    Caption,
    Footnote
}
