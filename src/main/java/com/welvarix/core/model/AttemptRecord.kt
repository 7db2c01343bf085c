package com.welvarix.core.model

/**
 * isCorrect is nullable, so readers must handle a third, unjudged-or-unknown state.
 */
data class AttemptRecord(
    val id: String,
    val questionId: String,
    val bankId: String,
    val userAnswer: String,
    val correctAnswerSnapshot: String,
    val isCorrect: Boolean?,
    val judgementMode: String,
    val isSkipped: Boolean,
    val isSelfEval: Boolean,
    val elapsedMs: Long,
    val answeredAt: Long,
)
