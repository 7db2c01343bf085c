/*
 * Bundles the practice screen's state: the loaded questions, the position among them, the chosen
 * keys and blank answers, and flags for submission, self-evaluation, completion and errors.
 */
package com.welvarix.feature.practice

import com.welvarix.core.domain.judge.JudgeOutcome
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.PracticeStats

data class PracticeUiState(
    val loading: Boolean = true,
    val questions: List<PracticeQuestion> = emptyList(),
    val index: Int = 0,
    val selectedKeys: Set<String> = emptySet(),
    val blankAnswers: List<String> = emptyList(),
    val submitted: Boolean = false,
    val unscored: Boolean = false,
    val selfEvalVisible: Boolean = false,
    val outcome: JudgeOutcome? = null,
    val finished: Boolean = false,
    val stats: PracticeStats? = null,
    val error: String? = null,
) {
    /**
     * Null whenever index falls outside questions, including in the default state where the list
     * is empty.
     */
    val current: PracticeQuestion? get() = questions.getOrNull(index)
    val total: Int get() = questions.size
}
