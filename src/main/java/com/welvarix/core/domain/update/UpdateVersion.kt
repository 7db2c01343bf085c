/*
 * Compares dotted version strings numerically, segment by segment.
 */
package com.welvarix.core.domain.update

/**
 * Semantic-version comparison for app updates (e.g. "0.2", "v1.10.0").
 * No Android dependencies — easy to unit test.
 */
object UpdateVersion {

    fun isNewer(candidate: String, current: String): Boolean =
        compare(candidate, current) > 0

    fun compare(a: String, b: String): Int {
        val partsA = normalize(a)
        val partsB = normalize(b)
        val size = maxOf(partsA.size, partsB.size)
        for (index in 0 until size) {
            // A shorter version is padded with zeros, so "1.0" and "1" compare equal; "1.10" beats
            // "1.9" because segments compare as Ints.
            val left = partsA.getOrElse(index) { 0 }
            val right = partsB.getOrElse(index) { 0 }
            if (left != right) return left.compareTo(right)
        }
        return 0
    }

    /**
     * Drops a leading lowercase v and everything from the first hyphen; a non-numeric segment
     * counts as 0, so "v1.2-beta" becomes [1, 2].
     */
    private fun normalize(raw: String): List<Int> =
        raw.trim()
            .removePrefix("v")
            .substringBefore('-')
            .split('.')
            .map { segment -> segment.toIntOrNull() ?: 0 }
}
