/*
 * Compose building blocks drawn from the DsTheme colors, DsShapes and DsSpacing tokens, with all
 * text rendered through DsText. Most components apply the caller's Modifier first and then their
 * own layout, clipping and padding, so outside modifiers wrap the finished component. Optional
 * parameters work as switches: a null title, label, slot or callback removes that part, and a null
 * onClick leaves the surface without a click handler. The two text fields wrap BasicTextField and
 * draw their own backgrounds and placeholders through its decorationBox. DsProgress switches
 * between a fixed fill and an animated segment depending on whether a value is given.
 */
package com.welvarix.core.designsystem

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Rounded surface that fills the width; with an onClick the whole card is one click target.
 */
@Composable
fun DsCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The clip comes before the background and the clickable, so both the fill and the press
    // feedback follow the rounded shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(DsShapes.large)
            .background(DsTheme.colors.surface)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        content = content,
    )
}

/**
 * Capsule button: Primary is filled, Secondary a tinted fill. Disabled buttons are faded and
 * ignore clicks.
 */
@Composable
fun DsButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    style: DsButtonStyle = DsButtonStyle.Primary,
) {
    // Secondary shows the primary color at 12% opacity behind primary-colored text.
    val (background, content) = when (style) {
        DsButtonStyle.Primary -> DsTheme.colors.primary to DsTheme.colors.onPrimary
        DsButtonStyle.Secondary -> DsTheme.colors.primary.copy(alpha = 0.12f) to DsTheme.colors.primary
    }
    // alpha fades the whole box including its label. Padding comes after clickable, so the padded
    // area is part of the click target.
    Box(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.4f)
            .clip(DsShapes.capsule)
            .background(background)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = DsSpacing.md, vertical = DsSpacing.sm),
        contentAlignment = Alignment.Center,
    ) {
        DsText(text = text, style = DsTextStyle.Label, color = content, maxLines = 1)
    }
}

/**
 * Text-only button in the primary color; disabled ones turn grey and ignore clicks.
 */
@Composable
fun DsTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // There is no background, so the capsule clip only shapes the press feedback.
    Box(
        modifier = modifier
            .clip(DsShapes.capsule)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = DsSpacing.sm, vertical = DsSpacing.xs),
        contentAlignment = Alignment.Center,
    ) {
        DsText(
            text = text,
            style = DsTextStyle.Label,
            color = if (enabled) DsTheme.colors.primary else DsTheme.colors.onSurfaceVariant.copy(alpha = 0.5f),
            maxLines = 1,
        )
    }
}

/**
 * Small capsule label; the tone picks the text color and a faint fill of the same color.
 */
@Composable
fun DsTag(
    text: String,
    tone: DsTagTone = DsTagTone.Neutral,
) {
    // The same color is used for the text and, at 14% opacity, for the fill.
    val color = when (tone) {
        DsTagTone.Neutral -> DsTheme.colors.onSurfaceVariant
        DsTagTone.Primary -> DsTheme.colors.primary
        DsTagTone.Success -> DsTheme.colors.success
        DsTagTone.Warning -> DsTheme.colors.warning
        DsTagTone.Danger -> DsTheme.colors.danger
    }
    // This tag takes no modifier parameter, so callers cannot size or space it directly.
    Box(
        modifier = Modifier
            .clip(DsShapes.capsule)
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = DsSpacing.xs, vertical = 2.dp),
    ) {
        DsText(text = text, style = DsTextStyle.Caption, color = color, maxLines = 1, fontWeight = FontWeight.Medium)
    }
}

/**
 * Window dialog holding a surface card with an optional title above [content]. Back and a tap
 * outside call [onDismiss]; nothing is shown while [visible] is false.
 */
@Composable
fun DsDialog(
    visible: Boolean = true,
    title: String? = null,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning early keeps the Dialog out of the composition while hidden, rather than composing
    // it empty.
    if (!visible) return
    // Dialog calls onDismissRequest for back and outside taps; the caller must clear visible
    // itself, since nothing here hides the dialog.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(DsShapes.large)
                .background(DsTheme.colors.surface)
                .padding(DsSpacing.lg),
        ) {
            if (title != null) {
                DsText(text = title, style = DsTextStyle.Headline)
                Spacer(Modifier.height(DsSpacing.sm))
            }
            content()
        }
    }
}

/**
 * Text input on a grey rounded field, with an optional label above and a placeholder shown while
 * the value is empty.
 */
@Composable
fun DsTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
) {
    // The label sits above the field and is not linked to it for accessibility.
    Column(modifier = modifier.fillMaxWidth()) {
        if (label != null) {
            DsText(text = label, style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
            Spacer(Modifier.height(6.dp))
        }
        // The field has no visual chrome of its own; the decorationBox below supplies the grey
        // rounded background.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            singleLine = singleLine,
            textStyle = MiuixTheme.textStyles.body1.copy(color = DsTheme.colors.onBackground),
            cursorBrush = SolidColor(DsTheme.colors.primary),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(DsShapes.small)
                        .background(DsTheme.colors.background)
                        .padding(horizontal = DsSpacing.sm, vertical = DsSpacing.sm),
                ) {
                    // The placeholder is drawn first and the input on top of it in the same Box,
                    // so it shows only while value is empty and disappears on the first character.
                    if (value.isEmpty() && placeholder != null) {
                        DsText(text = placeholder, color = DsTheme.colors.onSurfaceVariant)
                    }
                    innerTextField()
                }
            },
        )
    }
}

/**
 * Single-line capsule search box led by the shared search icon.
 */
@Composable
fun DsSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
) {
    // Search always runs on a single line; the caller's modifier is used on the text field itself.
    BasicTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = MiuixTheme.textStyles.body1.copy(color = DsTheme.colors.onBackground),
        cursorBrush = SolidColor(DsTheme.colors.primary),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(DsShapes.capsule)
                    .background(DsTheme.colors.surface)
                    .padding(horizontal = DsSpacing.sm, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                searchLeadingIcon()
                Spacer(Modifier.width(6.dp))
                // weight(1f) gives the input all width left after the icon and spacer.
                Box(modifier = Modifier.weight(1f)) {
                    // With the default empty placeholder the DsText still composes, but it shows
                    // nothing.
                    if (query.isEmpty()) {
                        DsText(text = placeholder, color = DsTheme.colors.onSurfaceVariant, maxLines = 1)
                    }
                    innerTextField()
                }
            }
        },
    )
}

/**
 * Centered empty message: an optional icon or emoji, the title, an optional body and an optional
 * action, shown only when both its label and its callback are given.
 */
@Composable
fun DsEmptyState(
    title: String,
    body: String? = null,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    emoji: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // Children are spaced evenly by xs and centered. An icon and an emoji can both appear, icon
    // first.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(DsSpacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DsSpacing.xs),
    ) {
        if (icon != null) {
            DsIcon(icon = icon, contentDescription = null, modifier = Modifier.size(40.dp))
        }
        if (emoji != null) {
            DsText(text = emoji, style = DsTextStyle.Hero)
        }
        DsText(text = title, style = DsTextStyle.Subtitle)
        if (body != null) {
            DsText(text = body, style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
        }
        // Passing only one of actionLabel or onAction shows no button.
        if (actionLabel != null && onAction != null) {
            DsTextButton(text = actionLabel, onClick = onAction)
        }
    }
}

/**
 * Full-width row: optional leading slot, title with an optional subtitle, optional trailing slot.
 * A null onClick leaves the row not clickable.
 */
@Composable
fun DsListRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // clickable comes before padding, so the whole padded row responds, not just its text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = DsSpacing.md, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leading != null) {
            leading()
            Spacer(Modifier.width(DsSpacing.sm))
        }
        // The weighted column takes the leftover width, pushing the trailing slot to the end edge.
        Column(modifier = Modifier.weight(1f)) {
            DsText(text = title, style = DsTextStyle.Body)
            if (subtitle != null) {
                Spacer(Modifier.height(2.dp))
                DsText(text = subtitle, style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
            }
        }
        if (trailing != null) {
            Spacer(Modifier.width(DsSpacing.sm))
            trailing()
        }
    }
}

/**
 * Hairline in the outline color, inset to line up with row text.
 */
@Composable
fun DsDivider(modifier: Modifier = Modifier) {
    // Padding is applied before height and background, so the 1dp line is inset by md on both
    // sides.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpacing.md)
            .height(1.dp)
            .background(DsTheme.colors.outline),
    )
}

/**
 * Small grey heading above a group of cards.
 */
@Composable
fun DsSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
) {
    DsText(
        text = title,
        modifier = modifier.padding(horizontal = DsSpacing.xxs),
        style = DsTextStyle.Caption,
        color = DsTheme.colors.onSurfaceVariant,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Thin capsule bar. A progress in 0..1 fills that share; null runs an indeterminate segment
 * across the track.
 */
@Composable
fun DsProgress(
    progress: Float?,
    modifier: Modifier = Modifier,
) {
    val color = DsTheme.colors.primary
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(DsShapes.capsule)
            .background(color.copy(alpha = 0.15f)),
    ) {
        // The fill is clamped: 1.5 draws a full bar and -0.2 draws none.
        if (progress != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress.coerceIn(0f, 1f))
                    .fillMaxHeight()
                    .background(color),
            )
        } else {
            // The infinite transition exists only while progress is null; once a value arrives it
            // leaves the composition.
            val transition = rememberInfiniteTransition(label = "ds-progress")
            val shift by transition.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing)),
                label = "ds-progress-shift",
            )
            // A segment of 30% width slides from fully left of the track to fully right of it.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .drawBehind {
                        // For a 100px track the segment is 30px wide: shift 0 puts its left edge
                        // at -30, shift 0.5 at 35, and shift 1 at 100, and the parent's capsule
                        // clip hides the parts outside the track.
                        val segment = size.width * 0.3f
                        drawRect(
                            color = color,
                            topLeft = Offset((size.width + segment) * shift - segment, 0f),
                            size = Size(segment, size.height),
                        )
                    },
            )
        }
    }
}

/**
 * A [DsProgress] with an optional caption above it.
 */
@Composable
fun DsLoadingBar(
    progress: Float?,
    modifier: Modifier = Modifier,
    label: String? = null,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        if (label != null) {
            DsText(text = label, style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
            Spacer(Modifier.height(6.dp))
        }
        DsProgress(progress = progress)
    }
}

/**
 * Loading placeholder: a card with a few grey bars.
 */
@Composable
fun DsSkeleton(modifier: Modifier = Modifier) {
    DsCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(DsSpacing.md),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Three bars at 40%, 90% and 70% of the card width.
            listOf(0.4f, 0.9f, 0.7f).forEach { fraction ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fraction)
                        .height(12.dp)
                        .clip(DsShapes.small)
                        .background(DsTheme.colors.outline),
                )
            }
        }
    }
}

/**
 * Confidence as a tag: 高置信 Success, 待确认 Warning, 低置信 Danger.
 */
@Composable
fun DsConfidenceBadge(confidence: DsConfidence) {
    // The when covers all three DsConfidence values, so each gets exactly one tag.
    when (confidence) {
        DsConfidence.High -> DsTag(text = "高置信", tone = DsTagTone.Success)
        DsConfidence.Medium -> DsTag(text = "待确认", tone = DsTagTone.Warning)
        DsConfidence.Low -> DsTag(text = "低置信", tone = DsTagTone.Danger)
    }
}

/**
 * Title centered in the 56dp bar below the status bar, for the DsScaffold top bar slot.
 */
@Composable
fun WelvarixCenterTopBar(
    title: String,
    modifier: Modifier = Modifier,
) {
    // statusBarsPadding comes before height, so the 56dp bar begins below the status bar inset and
    // the total height grows by that inset.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(56.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Long titles are limited to one line.
        DsText(text = title, style = DsTextStyle.Subtitle, maxLines = 1)
    }
}

/**
 * Icons of the about screen, mapped onto DsIcons entries.
 */
object DsComponents {
    /**
     * These are aliases, so each resolves to the same ImageVector as its DsIcons entry.
     */
    val UpdateChannelIcon: ImageVector = DsIcons.Settings
    val CheckUpdateIcon: ImageVector = DsIcons.Search
    val InfoIcon: ImageVector = DsIcons.Info
}
