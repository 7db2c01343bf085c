package com.welvarix.core.domain.judge

import java.text.Normalizer
import java.util.Locale

/**
 * Normalizes free-text answers: trims spaces, folds case, applies full-width/half-width
 * folding (NFKC), strips invisible characters, and collapses repeated spaces into one.
 */
object TextNormalizer {

    private const val SPACE = ' '

    fun normalize(input: String): String {
        if (input.isEmpty()) return ""
        val sb = StringBuilder(input.length)
        var pendingSpace = false
        // NFKC runs before lowercasing so that full-width letters become ASCII first and then fold
        // case with the rest.
        for (c in Normalizer.normalize(input, Normalizer.Form.NFKC).lowercase(Locale.ROOT)) {
            when {
                // invisible characters are dropped, not turned into spaces
                c in ZERO_WIDTH_CHARS -> Unit
                // Leading whitespace is dropped. A pending space is written only before a
                // following letter or digit, so trailing whitespace never reaches the output.
                c.isWhitespace() -> if (sb.isNotEmpty()) pendingSpace = true
                c.isLetterOrDigit() -> {
                    if (pendingSpace) {
                        sb.append(SPACE)
                        pendingSpace = false
                    }
                    sb.append(c)
                }
                // punctuation is dropped outright (no space inserted)
            }
        }
        return sb.toString()
    }

    private const val ZERO_WIDTH_CHARS = "\u200b\u200c\u200d\u2060\ufeff"
}
