/*
 * State for listing and editing practice questions; pendingCount is recomputed from questions on
 * every read, not stored.
 */
package com.welvarix.feature.library

import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.ReviewStatus

data class ReviewUiState(
    val loading: Boolean = true,
    val questions: List<PracticeQuestion> = emptyList(),
    val editing: PracticeQuestion? = null,
    val saving: Boolean = false,
    val error: String? = null,
) {
    /**
     * Any status other than CONFIRMED counts, so three questions with one confirmed give 2.
     */
    val pendingCount: Int get() = questions.count { it.reviewStatus != ReviewStatus.CONFIRMED }
}
