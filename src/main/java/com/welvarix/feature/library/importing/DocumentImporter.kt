/*
 * Turns a document picked through a content Uri into parsed questions for import. read loads all
 * the bytes, rejects empty or oversized files and takes a display name, then sends TXT, DOCX or
 * PDF content to QuestionTextParser. DOCX text comes from docxText. PDF text comes from pdfPages
 * through PdfTextNormalizer, which also supplies warnings for pages without text and a page label
 * for each line. Every rejection goes through error, so callers get an IllegalStateException
 * carrying a user-facing message.
 */
package com.welvarix.feature.library.importing

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Xml
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.welvarix.core.model.ImportedQuestion
import java.util.zip.ZipInputStream
import org.xmlpull.v1.XmlPullParser

data class ImportedDocument(
  val fileName: String,
  val questions: List<ImportedQuestion>,
  val warnings: List<String>,
)

object DocumentImporter {
  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes; the check below is strictly greater, so a file of exactly
   * that size is accepted.
   */
  private const val MAX_BYTES = 10 * 1024 * 1024
  private const val DOCX_MIME_TYPE =
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

  fun read(context: Context, uri: Uri): ImportedDocument {
    val resolver = context.contentResolver
    // A null stream counts as an empty file. The whole file is read before its size is checked.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
    if (bytes.isEmpty()) error("文件为空（0 字节）")
    if (bytes.size > MAX_BYTES) error("文件超过 10 MB，请拆分后再导入")

    // Takes the provider's display name; a null cursor, a missing column or an empty cursor falls
    // back to the Uri's last path segment, then to an empty string.
    val fileName =
      resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
        val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (idx >= 0 && c.moveToFirst()) c.getString(idx) else null
      } ?: uri.lastPathSegment.orEmpty()
    // For example "Quiz.DOCX" gives "docx"; a name without a dot gives an empty extension, so only
    // the MIME type can then choose a format.
    val extension = fileName.substringAfterLast('.', "").lowercase()
    val mimeType = resolver.getType(uri)

    var warnings = emptyList<String>()
    val questions =
      when {
        // Branches are tried in order and either a matching extension or a matching MIME type is
        // enough, so a .txt name is read as text whatever type the provider reports. A leading
        // byte order mark is removed before parsing.
        extension == "txt" || mimeType == "text/plain" ->
          QuestionTextParser.parse(bytes.toString(Charsets.UTF_8).removePrefix("\uFEFF"))
        extension == "docx" || mimeType == DOCX_MIME_TYPE -> QuestionTextParser.parse(docxText(bytes))
        extension == "pdf" || mimeType == "application/pdf" -> {
          val pdf = PdfTextNormalizer.requireText(pdfPages(context, bytes))
          warnings = pdf.emptyPages.map { "第 $it 页无文字层，已跳过" }
          QuestionTextParser.parse(pdf.text) { line -> "第 ${pdf.pageByLine[line - 1]} 页" }
        }
        else -> error("不支持的文件类型，请选择 TXT / DOCX / PDF")
      }
    if (questions.isEmpty()) error("未识别到题目")
    return ImportedDocument(fileName, questions, warnings)
  }

  /**
   * One line per <w:p>, made of its <w:t> texts joined. Xml.newPullParser() processes namespaces,
   * so the names come without the w: prefix.
   */
  private fun docxText(bytes: ByteArray): String =
    ZipInputStream(bytes.inputStream()).use { zip ->
      generateSequence { zip.nextEntry }.firstOrNull { it.name == "word/document.xml" }
        ?: error("DOCX 文件缺少正文（word/document.xml）")
      val parser = Xml.newPullParser().apply { setInput(zip, null) }
      val lines = mutableListOf<String>()
      val line = StringBuilder()
      var inText = false
      // Every START_TAG resets inText, so only character data directly inside a t element is
      // collected; each closing p flushes the line, and an empty paragraph still adds an empty
      // line.
      while (parser.next() != XmlPullParser.END_DOCUMENT) {
        when (parser.eventType) {
          XmlPullParser.START_TAG -> inText = parser.name == "t"
          XmlPullParser.TEXT -> if (inText) line.append(parser.text)
          XmlPullParser.END_TAG ->
            when (parser.name) {
              "t" -> inText = false
              "p" -> {
                lines += line.toString()
                line.clear()
              }
            }
        }
      }
      lines.joinToString("\n")
    }

  /** PDFBox needs its resource loader set up before any of its classes is used. */
  private fun pdfPages(context: Context, bytes: ByteArray): List<PdfPage> {
    PDFBoxResourceLoader.init(context)
    // One stripper per page, limited to that page, so each PdfPage holds only its own text; use
    // closes the document even if extraction throws.
    return PDDocument.load(bytes).use { doc ->
      (1..doc.numberOfPages).map { n ->
        PdfPage(n, PDFTextStripper().apply { startPage = n; endPage = n }.getText(doc))
      }
    }
  }
}
