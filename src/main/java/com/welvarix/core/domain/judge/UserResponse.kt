package com.welvarix.core.domain.judge

/**
 * One user response to a question.
 */
data class UserResponse(
    /** Selected option keys. */
    val selectedOptionKeys: Set<String> = emptySet(),
    /** Answers given for the blanks. */
    val blankAnswers: List<String> = emptyList(),
    /** The user's own evaluation of the answer, if any. */
    val selfEvaluation: Boolean? = null,
    /** Whether the user skipped without answering. */
    val skipped: Boolean = false,
)
