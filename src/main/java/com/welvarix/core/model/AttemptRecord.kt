package com.welvarix.core.model

/**
 * correct is nullable, so readers must handle a third, unjudged-or-unknown state.
 */
data class AttemptRecord(
    val id: String,
    val questionId: String,
    val bankId: String,
    val userAnswerSnapshot: String,
    val correctAnswerSnapshot: String,
    val correct: Boolean?,
    val judgeMode: String,
    val skipped: Boolean,
    val selfEvaluated: Boolean,
    val elapsedMs: Long,
    val submittedAt: Long,
)
