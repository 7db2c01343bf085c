/*
 * Holds one answer option as a key string paired with its content text.
 */
package com.welvarix.core.model

data class QuestionOption(
    val key: String,
    val content: String,
)
