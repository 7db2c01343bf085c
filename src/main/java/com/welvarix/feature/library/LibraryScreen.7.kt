package com.welvarix.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsConfidence
import com.welvarix.core.designsystem.DsConfidenceBadge
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.ConfidenceLevel
import com.welvarix.core.model.QuestionCard
import com.welvarix.core.model.ReviewStatus

/** Compact review card for a library question. */
@Composable
private fun QuestionPreviewCard(card: QuestionCard) {
    // The exhaustive when makes adding a ConfidenceLevel value a compile error here until it is
    // mapped.
    val confidence = when (card.confidenceLevel) {
        ConfidenceLevel.HIGH -> DsConfidence.High
        ConfidenceLevel.MEDIUM -> DsConfidence.Medium
        ConfidenceLevel.LOW -> DsConfidence.Low
    }

    DsCard {
        Row(modifier = Modifier.fillMaxWidth()) {
            // Low confidence gets a 3dp danger bar on the left.
            if (card.confidenceLevel == ConfidenceLevel.LOW) {
                // The bar has a fixed 96dp height and does not follow the height of the column
                // beside it.
                Box(
                    Modifier
                        .width(3.dp)
                        .height(96.dp)
                        .background(DsTheme.colors.danger)
                )
            }
            Column(modifier = Modifier.padding(15.dp)) {
                // Tag row.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    DsTag(typeLabel(card.type), DsTagTone.Neutral)
                    DsConfidenceBadge(confidence)
                    // Any review status other than CONFIRMED shows this tag, so a newly added
                    // status is also flagged as pending review.
                    if (card.reviewStatus != ReviewStatus.CONFIRMED) {
                        DsTag("待校对", DsTagTone.Warning)
                    }
                    // Any answer status other than ANSWERED shows this tag, including any newly
                    // added status.
                    if (card.answerStatus != AnswerStatus.ANSWERED) {
                        DsTag("待补答案", DsTagTone.Danger)
                    }
                    if (card.aiGenerated) {
                        DsTag("AI", DsTagTone.Warning)
                    }
                }
                Spacer(Modifier.height(9.dp))
                DsText(card.stem, style = DsTextStyle.Body, maxLines = 4)

                // The spacer sits inside the check so cards without options get no extra gap.
                if (card.options.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    card.options.forEach { option ->
                        Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                            // The fixed 22dp key column keeps option texts aligned whatever the
                            // key's width.
                            DsText(
                                "${option.key}.",
                                modifier = Modifier.width(22.dp),
                                style = DsTextStyle.Caption,
                                color = DsTheme.colors.onSurfaceVariant
                            )
                            DsText(
                                option.content,
                                style = DsTextStyle.Caption,
                                color = DsTheme.colors.onSurfaceVariant,
                                maxLines = 2
                            )
                        }
                    }
                }

                // A zero or negative count shows no blank line.
                if (card.blankCount > 0) {
                    Spacer(Modifier.height(6.dp))
                    DsText("填空 ${card.blankCount} 空", style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant)
                }

                // An empty or whitespace-only knowledge point hides the line and its spacer.
                if (card.knowledgePoint.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    DsText("知识点 · ${card.knowledgePoint}", style = DsTextStyle.Footnote, color = DsTheme.colors.primary)
                }
            }
        }
    }
}
