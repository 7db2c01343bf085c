/*
 * Declares three review states, from DRAFT through NEEDS_REVIEW to CONFIRMED, in declaration
 * order.
 */
package com.welvarix.core.model

enum class ReviewStatus {
    DRAFT,

    NEEDS_REVIEW,

    CONFIRMED,
}
