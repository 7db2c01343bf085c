/*
 * Holds one imported question with its answer data, source locator and excerpt, and a confidence
 * score paired with a level.
 */
package com.welvarix.core.model

/**
 * Unless given, reviewStatus defaults to NEEDS_REVIEW and aiGenerated to false.
 */
data class ImportedQuestion(
    val type: QuestionType,
    val stem: String,
    val options: List<QuestionOption>,
    val correctOptionKeys: Set<String>,
    val acceptableAnswers: List<List<String>>,
    val answerStatus: AnswerStatus,
    val explanation: String,
    val difficulty: Int,
    val knowledgePoint: String,
    val sourceLocator: String,
    val sourceExcerpt: String,
    val confidence: Double,
    val confidenceLevel: ConfidenceLevel,
    val referenceAnswer: String = "",
    val reviewStatus: ReviewStatus = ReviewStatus.NEEDS_REVIEW,
    val aiGenerated: Boolean = false
)
