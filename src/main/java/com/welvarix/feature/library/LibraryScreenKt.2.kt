package com.welvarix.feature.library

import com.welvarix.core.model.QuestionType
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Helpers for turning question types into labels and formatting epoch times as
// month-day text.

private fun typeLabel(type: QuestionType): String = when (type) {
    // Without an else branch, each new type needs a label here to compile.
    QuestionType.SINGLE_CHOICE -> "单选"
    QuestionType.MULTIPLE_CHOICE -> "多选"
    QuestionType.TRUE_FALSE -> "判断"
    QuestionType.FILL_BLANK -> "填空"
    QuestionType.SHORT_ANSWER -> "简答"
}

/**
 * The device time zone picks the day and the year is dropped, so equal text can mean different
 * years.
 */
private fun formatTime(epochMillis: Long): String {
    return DateTimeFormatter.ofPattern("MM-dd")
        .format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
}
