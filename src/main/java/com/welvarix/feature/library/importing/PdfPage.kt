package com.welvarix.feature.library.importing

/** Text of one PDF page; [number] is 1-based. */
internal data class PdfPage(
  val number: Int,
  val text: String,
)
