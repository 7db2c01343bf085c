package com.welvarix.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.QuestionType

/**
 * Question ids must be unique within the list, because lazy lists reject duplicate keys. onConfirm
 * receives only the id, while onEdit gets the whole question.
 */
internal fun LazyListScope.reviewQuestionItems(
    questions: List<PracticeQuestion>,
    onEdit: (PracticeQuestion) -> Unit,
    onConfirm: (String) -> Unit
) {
    // Items are keyed by question id so each card keeps its identity across list updates.
    items(questions, key = { it.id }) { question ->
        ReviewCard(
            question = question,
            onEdit = { onEdit(question) },
            onConfirm = { onConfirm(question.id) }
        )
    }
}

@Composable
private fun ReviewCard(
    question: PracticeQuestion,
    onEdit: () -> Unit,
    onConfirm: () -> Unit
) {
    SoftCard(
        modifier = Modifier.fillMaxWidth(),
        tonal = true
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth()
            ) {
                TypeBadge(question.stem.type)
                // SpaceBetween in this row pushes the type badge to the start and the confidence
                // badge to the end.
                ConfidenceBadge(question)
            }
            Text(question.stem.text, style = MaterialTheme.typography.titleSmall)
            Text(
                "答案：${question.stem.answerText}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The conflict notice appears only when conflicts exist. Its count is the size of the
            // conflicts list.
            if (question.conflicts.isNotEmpty()) {
                Text(
                    "检测到 ${question.conflicts.size} 项冲突，请在确认题库前手动修订。",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppTextButton("编辑", onEdit)
                AppTextButton("确认入库", onConfirm)
            }
        }
    }
}

@Composable
private fun TypeBadge(type: QuestionType) {
    // Used as an expression with no else branch, so every QuestionType must be listed here or the
    // code won't compile.
    val label = when (type) {
        QuestionType.SingleChoice -> "单选"
        QuestionType.MultipleChoice -> "多选"
        QuestionType.TrueFalse -> "判断"
        QuestionType.Fill -> "填空"
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold
        )
    }
}
