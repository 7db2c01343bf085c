/*
 * Holds a bank's id, name, description, question and chapter counts, and update time.
 */
package com.welvarix.core.model

data class BankSummary(
    val id: String,
    val name: String,
    val description: String,
    val questionCount: Int,
    val chapterCount: Int,
    val updatedAt: Long,
)
