/*
 * Holds a chapter's id, its name and how many questions it has.
 */
package com.welvarix.core.model

data class ChapterSummary(
    val id: String,
    val name: String,
    val questionCount: Int,
)
