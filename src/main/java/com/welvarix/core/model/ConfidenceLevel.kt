/*
 * Three confidence levels; ordinals run from HIGH=0 to LOW=2, so ascending ordinal means falling
 * confidence.
 */
package com.welvarix.core.model

enum class ConfidenceLevel {
    HIGH,
    MEDIUM,
    LOW
}
