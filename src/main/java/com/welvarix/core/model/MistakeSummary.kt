/*
 * Holds one question's wrong-answer count, its stem and the time of its last wrong answer.
 */
package com.welvarix.core.model

data class MistakeSummary(
    val questionId: String,
    val stem: String,
    val wrongCount: Int,
    val lastWrongAt: Long
)
