package com.welvarix.feature.library.importing

/**
 * [pageByLine] holds the page of each line of [text], in order; [emptyPages] the pages that gave no
 * text.
 */
internal data class NormalizedPdfText(
  val text: String,
  val pageByLine: List<Int>,
  val emptyPages: List<Int>,
) {
  val hasTextLayer: Boolean
    get() = text.isNotEmpty()
}
