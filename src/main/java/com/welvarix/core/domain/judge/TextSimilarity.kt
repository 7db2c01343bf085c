package com.welvarix.core.domain.judge

/**
 * Edit-distance similarity for short-answer tolerance.
 */
object TextSimilarity {

    /**
     * Normalized edit-distance similarity in [0, 1]. Both inputs are normalized first,
     * so case, folding, and spacing differences never affect the score. Two empty
     * strings are identical (1.0).
     */
    fun similarity(a: String, b: String): Double {
        val na = TextNormalizer.normalize(a)
        val nb = TextNormalizer.normalize(b)
        if (na.isEmpty() && nb.isEmpty()) return 1.0
        if (na.isEmpty() || nb.isEmpty()) return 0.0
        val longest = maxOf(na.length, nb.length)
        // The distance never exceeds the longer length, so the result stays in [0, 1]. For
        // example, "kitten" vs "sitting" gives distance 3 and longest 7, so (7 - 3) / 7 ≈ 0.571.
        return (longest - levenshteinDistance(na, nb)).toDouble() / longest
    }

    private fun levenshteinDistance(a: String, b: String): Int {
        if (a.isEmpty()) return b.length
        if (b.isEmpty()) return a.length

        // Iterate over the shorter string to minimize array size.
        val s = if (a.length <= b.length) a else b
        val t = if (a.length <= b.length) b else a

        var costRow = IntArray(s.length + 1) { it }
        var nextRow = IntArray(s.length + 1)

        for (i in 1..t.length) {
            nextRow[0] = i
            for (j in 1..s.length) {
                val substitutionCost = if (t[i - 1] == s[j - 1]) 0 else 1
                nextRow[j] = minOf(
                    costRow[j] + 1,           // deletion
                    nextRow[j - 1] + 1,       // insertion
                    costRow[j - 1] + substitutionCost, // substitution
                )
            }
            // Swapping reuses both arrays. After the last pass costRow holds the final row, which
            // is why costRow is read after the loop.
            val temp = costRow
            costRow = nextRow
            nextRow = temp
        }
        return costRow[s.length]
    }
}
