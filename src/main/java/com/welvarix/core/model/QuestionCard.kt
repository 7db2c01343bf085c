/*
 * Immutable display view of a question: it carries the stem, options and blank count but no
 * correct keys, reference answer or explanation.
 */
package com.welvarix.core.model

data class QuestionCard(
    val id: String,
    val type: QuestionType,
    val stem: String,
    val options: List<QuestionOption>,
    val blankCount: Int,
    val answerStatus: AnswerStatus,
    val knowledgePoint: String,
    val confidenceLevel: ConfidenceLevel,
    val reviewStatus: ReviewStatus,
    val aiGenerated: Boolean
)
