/*
 * Wraps Miuix text and icon composables so callers choose a DsTextStyle role and DsTheme colors
 * instead of raw Miuix theme values. DsText turns the style enum into a Miuix text style and
 * forwards the rest. DsIcon forwards to the Miuix Icon with a theme tint. DsSectionTitle builds on
 * DsText inside a Row. Default colors read DsTheme.colors, so each call takes its values from the
 * enclosing composition.
 */
package com.welvarix.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun DsText(
    text: String,
    modifier: Modifier = Modifier,
    style: DsTextStyle = DsTextStyle.Body,
    color: Color = DsTheme.colors.onBackground,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    fontWeight: FontWeight? = null
) {
    // The when is used as an expression, so it must cover every DsTextStyle constant, and adding a
    // constant without a branch fails to compile; for example, Caption resolves to footnote1 and
    // Footnote to footnote2.
    val textStyle = when (style) {
        DsTextStyle.Hero -> MiuixTheme.textStyles.title1
        DsTextStyle.Title -> MiuixTheme.textStyles.title2
        DsTextStyle.Headline -> MiuixTheme.textStyles.title3
        DsTextStyle.Subtitle -> MiuixTheme.textStyles.subtitle
        DsTextStyle.Body -> MiuixTheme.textStyles.body1
        DsTextStyle.BodySmall -> MiuixTheme.textStyles.body2
        DsTextStyle.Label -> MiuixTheme.textStyles.button
        DsTextStyle.Caption -> MiuixTheme.textStyles.footnote1
        DsTextStyle.Footnote -> MiuixTheme.textStyles.footnote2
    }
    // Because maxLines defaults to Int.MAX_VALUE, the Ellipsis overflow only takes effect once a
    // caller sets a smaller line limit.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        style = textStyle,
        fontWeight = fontWeight,
        maxLines = maxLines,
        overflow = overflow
    )
}

/**
 * Passes contentDescription through unchanged, and the tint defaults to the theme's
 * onSurfaceVariant color.
 */
@Composable
fun DsIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = DsTheme.colors.onSurfaceVariant
) {
    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint
    )
}

@Composable
fun DsSectionTitle(
    text: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text gets no modifier of its own, so the caller's modifier sizes only the
        // surrounding Row.
        DsText(
            text = text,
            style = DsTextStyle.Caption,
            color = DsTheme.colors.onSurfaceVariant,
            fontWeight = FontWeight.Medium
        )
        // This spacer follows the text, which makes the Row 6.dp wider than the title itself.
        Spacer(modifier = Modifier.width(6.dp))
    }
}
