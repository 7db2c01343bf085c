/*
 * Holds library-wide counts of banks, questions, confidence levels, missing answers and types.
 */
package com.welvarix.core.model

data class LibraryStats(
    val totalBanks: Int,
    val totalQuestions: Int,
    val highConfidence: Int,
    val mediumConfidence: Int,
    val lowConfidence: Int,
    val missingAnswers: Int,
    val byType: Map<QuestionType, Int>
) {
    /**
     * Recomputed on each read from the three confidence counts.
     */
    val confidenceTotal: Int get() = highConfidence + mediumConfidence + lowConfidence
}
