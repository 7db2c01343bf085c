/*
 * Enumerates the three answer states: answered, missing and partial.
 */
package com.welvarix.core.model

enum class AnswerStatus {
    ANSWERED,
    MISSING,
    PARTIAL
}
