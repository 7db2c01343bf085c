/*
 * Turns PDF pages into normalized text plus a page number for every output line. Pages are sorted
 * by number, then each page is cleaned, split into trimmed non-empty lines and appended to the
 * shared line list. Hyphen merging then runs over all lines, so a word can join across a page
 * break. requireText fails when the result's hasTextLayer is false.
 */
package com.welvarix.feature.library.importing

internal object PdfTextNormalizer {
  const val NO_TEXT_LAYER_MESSAGE =
    "未从 PDF 提取到文字层，可能是扫描件。请先用 OCR 转成 TXT，或手动录入。"

  private val controlChars = Regex("[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F\\u007F]")
  private val horizontalSpaces = Regex("[\\u00A0\\u3000\\t ]+")

  fun normalize(pages: List<PdfPage>): NormalizedPdfText {
    val lines = mutableListOf<String>()
    // Stays index-aligned with lines; mergeHyphenatedLines reads both lists by the same index.
    val pageByLine = mutableListOf<Int>()
    val emptyPages = mutableListOf<Int>()

    // sortedBy is stable, so pages with duplicate numbers keep their input order.
    pages.sortedBy { it.number }.forEach { page ->
      val normalizedPageLines =
        clean(page.text)
          .split('\n')
          .map { it.trim() }
          .filter { it.isNotEmpty() }
      if (normalizedPageLines.isEmpty()) emptyPages += page.number
      normalizedPageLines.forEach {
        lines += it
        pageByLine += page.number
      }
    }

    val merged = mergeHyphenatedLines(lines, pageByLine)
    return NormalizedPdfText(
      text = merged.text,
      pageByLine = merged.pageByLine,
      emptyPages = emptyPages,
    )
  }

  fun requireText(pages: List<PdfPage>): NormalizedPdfText {
    val text = normalize(pages)
    if (!text.hasTextLayer) error(NO_TEXT_LAYER_MESSAGE)
    return text
  }

  /**
   * CRLF is replaced before a lone CR so one Windows line ending yields one newline, not two.
   */
  private fun clean(raw: String): String =
    raw
      .replace("\r\n", "\n")
      .replace('\r', '\n')
      .replace(controlChars, "")
      .replace(horizontalSpaces, " ")

  /**
   * Joins a line ending in "-" with the following line when that line starts with a
   * lowercase letter; the merged line keeps the page of its first part.
   */
  private fun mergeHyphenatedLines(
    lines: List<String>,
    pages: List<Int>,
  ): MergedLines {
    val outLines = mutableListOf<String>()
    val outPages = mutableListOf<Int>()
    var i = 0
    while (i < lines.size) {
      var current = lines[i]
      val page = pages[i]
      // Chains over several lines: "co-", "op-", "eration" become "cooperation".
      while (current.endsWith("-") && i + 1 < lines.size) {
        val next = lines[i + 1]
        // An uppercase or non-letter start blocks the merge, so "well-" followed by "Known" stays
        // two lines.
        if (next.isEmpty() || !next.first().isLetter() || next.first().isUpperCase()) break
        current = current.dropLast(1) + next
        i += 1
      }
      outLines += current
      outPages += page
      // Moves past the last line consumed by merging.
      i += 1
    }
    return MergedLines(outLines.joinToString("\n"), outPages)
  }

  private data class MergedLines(
    val text: String,
    val pageByLine: List<Int>,
  )
}
