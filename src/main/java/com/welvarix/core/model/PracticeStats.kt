package com.welvarix.core.model

/**
 * Aggregate stats over practice attempts. `accuracy` excludes skipped/self-eval
 * records, so a skip never counts as a wrong.
 */
data class PracticeStats(
    val attempts: Int,
    val correct: Int,
    val wrong: Int,
    val skipped: Int,
    val selfEvaluated: Int,
    val totalTimeMs: Long
) {
    val autoAttempts: Int get() = correct + wrong
    /**
     * No auto-graded attempts gives 0f, not NaN; 3 correct and 1 wrong gives 0.75.
     */
    val accuracy: Float get() = if (autoAttempts == 0) 0f else correct.toFloat() / autoAttempts
}
