package com.welvarix.core.domain.judge

import com.welvarix.core.model.QuestionType

/** Minimal, immutable view of a question needed to judge it. */
data class QuestionSnapshot(
    val type: QuestionType,
    /** Correct option keys. */
    val correctOptionKeys: Set<String>,
    /** Acceptable blank-answer groups. */
    val acceptableAnswers: List<List<String>>,
    val hasAnswer: Boolean = true,
)
