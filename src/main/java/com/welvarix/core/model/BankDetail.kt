/*
 * Groups one bank summary with lists of chapter summaries and question cards.
 */
package com.welvarix.core.model

data class BankDetail(
    val bank: BankSummary,
    val chapters: List<ChapterSummary>,
    val questions: List<QuestionCard>,
)
