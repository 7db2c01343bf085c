package com.welvarix.core.model

/** Editing payload for a single question. */
data class QuestionEdit(
    val id: String,
    val stem: String,
    val explanation: String,
    val knowledgePoint: String,
    val correctOptionKeys: Set<String>,
    val acceptableAnswers: List<List<String>>,
    val difficulty: Int,
)
