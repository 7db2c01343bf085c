/*
 * Holds the fill-blank fuzzy-matching switch and the minimum similarity score a blank needs.
 */
package com.welvarix.core.domain.judge

data class JudgeConfig(
    val fuzzyEnabled: Boolean = true,
    val similarityThreshold: Double = 0.85,
)
