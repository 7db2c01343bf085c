/*
 * Lists the five question formats, from single choice through short answer.
 */
package com.welvarix.core.model

enum class QuestionType {
    SINGLE_CHOICE, MULTIPLE_CHOICE, TRUE_FALSE, FILL_BLANK, SHORT_ANSWER
}
