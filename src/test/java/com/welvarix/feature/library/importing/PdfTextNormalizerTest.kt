/*
 * Feeds PdfTextNormalizer pages out of order and checks the joined text, the page of each output
 * line and the pages without text.
 */
package com.welvarix.feature.library.importing

import org.junit.Assert.assertEquals
import org.junit.Test

class PdfTextNormalizerTest {
    @Test
    fun normalize_ordersPages_mergesHyphens_andListsEmptyPages() {
        val text = PdfTextNormalizer.normalize(
            listOf(
                PdfPage(3, "saw\u3000\t done\nLast"),
                PdfPage(1, "infor-\r\nmation 2020-\nNext 7-\n8\nsee-"),
                PdfPage(2, " \u0007\n"),
            ),
        )
        assertEquals("information 2020-\nNext 7-\n8\nseesaw done\nLast", text.text)
        // The merged seesaw line counts for page 1, where it began. Page 2, holding only
        // whitespace and a control character, is listed as empty.
        assertEquals(listOf(1, 1, 1, 1, 3), text.pageByLine)
        assertEquals(listOf(2), text.emptyPages)
    }
}
