package com.welvarix.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welvarix.core.model.QuestionCard

/**
 * Shows the question at index i, which must be within items.
 */
private class BankDetailQuestionItem(
    private val items: List<QuestionCard>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        QuestionPreviewCard(items[i])
    }
}
