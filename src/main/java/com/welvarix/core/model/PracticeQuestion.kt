/*
 * Immutable record of one question in a bank, carrying its stem and options together with the
 * correct option keys, acceptable answers, reference answer and explanation used to grade and
 * explain it.
 */
package com.welvarix.core.model

data class PracticeQuestion(
    val id: String,
    val bankId: String,
    val type: QuestionType,
    val stem: String,
    val options: List<QuestionOption>,
    val correctOptionKeys: Set<String>,
    val acceptableAnswers: List<List<String>>,
    val answerStatus: AnswerStatus,
    val referenceAnswer: String,
    val explanation: String,
    val sourceLocator: String,
    val knowledgePoint: String,
    val difficulty: Int,
    val confidenceLevel: ConfidenceLevel,
    val reviewStatus: ReviewStatus
)
