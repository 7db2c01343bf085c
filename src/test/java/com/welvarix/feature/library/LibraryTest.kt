/*
 * Drives the library tab of MainActivity through Compose semantics. Robolectric's shadow activity
 * records the document-picker intent, and answerPicker feeds it a file. Files are written into the
 * activity's cache directory and passed as file URIs, and pdf and docx build minimal documents in
 * memory. Cases cover filtering, the create dialog, imports that become banks, and failed imports
 * that only show an error card.
 */
package com.welvarix.feature.library

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.welvarix.app.MainActivity
import com.welvarix.app.back
import com.welvarix.app.answerPicker
import com.welvarix.app.clickText
import com.welvarix.app.container
import com.welvarix.app.hasNoText
import com.welvarix.app.openDialog
import com.welvarix.app.sampleQuestions
import com.welvarix.app.scrollTo
import com.welvarix.app.waitForText
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The Library tab (job 3) and document import (job 4), from the app's start. */
@RunWith(AndroidJUnit4::class)
class LibraryTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun type(text: String, inDialog: Boolean = false) {
        // Inside a dialog only the dialog's own fields match, so text is not typed into the
        // library's search field behind it.
        val field = if (inDialog) hasSetTextAction() and hasAnyAncestor(isDialog()) else hasSetTextAction()
        compose.onAllNodes(field).onFirst().performTextReplacement(text)
        compose.waitForIdle()
    }

    /**
     * Writes the bytes to the activity's cache directory and returns a file URI. missing.txt below
     * is built without writing, so its URI points to no file.
     */
    private fun file(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(compose.activity.cacheDir, name).apply { writeBytes(bytes) })

    private fun pick(uri: Uri) {
        compose.clickText("导入")
        // The picker is answered with the URI instead of being shown, and waiting for idle lets
        // the import finish.
        compose.activity.answerPicker(uri)
        compose.waitForIdle()
    }

    /** A PDF made with pdfbox-android; null = a page without text. */
    private fun pdf(vararg pages: String?): ByteArray {
        // pdfbox-android has to be initialized with a context before its fonts can be used.
        PDFBoxResourceLoader.init(compose.activity)
        return PDDocument().use { doc ->
            for (text in pages) {
                // Every entry adds a page, whether it has text or not, so a null keeps its page
                // number and leaves a gap among the text pages.
                val page = PDPage().also(doc::addPage)
                PDPageContentStream(doc, page).use { cs ->
                    if (text != null) {
                        cs.beginText()
                        cs.setFont(PDType1Font.HELVETICA, 12f)
                        // The offset of 72, 720 points from the bottom-left puts the line near the
                        // top of the default page.
                        cs.newLineAtOffset(72f, 720f)
                        cs.showText(text)
                        cs.endText()
                    }
                }
            }
            // The document is saved inside use, before it is closed.
            ByteArrayOutputStream().also(doc::save).toByteArray()
        }
    }

    /**
     * Builds a zip with only word/document.xml. Closing the ZipOutputStream through use writes the
     * zip's directory before the bytes are taken.
     */
    private fun docx(body: String): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry("word/document.xml"))
            it.write("<w:document xmlns:w=\"w\"><w:body>$body</w:body></w:document>".toByteArray())
        }
    }.toByteArray()

    @Test
    fun library_listsBanks_andFiltersByNameOrDescription_ignoringCase() {
        runBlocking {
            container.createBank("Basic Math", "")
            container.createBank("语文", "古诗 Review")
            container.importQuestions("英语", "words.txt", sampleQuestions())
        }
        compose.clickText("题库")
        // Two empty banks plus the six imported questions.
        compose.waitForText("3 个题库 · 6 道题")
        listOf("Basic Math", "语文", "英语").forEach { compose.waitForText(it) }

        // Filtering ignores case and matches descriptions too, as REVIEW against 古诗 Review shows.
        type("MATH")
        compose.waitForText("Basic Math")
        assertTrue(compose.hasNoText("语文") && compose.hasNoText("英语"))
        type("review")
        compose.waitForText("语文")
        assertTrue(compose.hasNoText("Basic Math") && compose.hasNoText("英语"))
        type("没有这个")
        // No match shows the empty message, while the header still counts the whole library.
        compose.waitForText("没有匹配的题库")
        compose.waitForText("3 个题库 · 6 道题")
        type("REVIEW")
        compose.clickText("语文")
        compose.waitForText("古诗 Review")
    }

    @Test
    fun create_blankNameRefused_namedBankCreatedAndOpened() {
        compose.clickText("题库")
        compose.openDialog("新建")
        compose.waitForText("新建题库")
        compose.onNodeWithText("创建").assertIsNotEnabled()
        // A name of only spaces keeps 创建 disabled, just like an empty name.
        type("   ", inDialog = true)
        compose.onNodeWithText("创建").assertIsNotEnabled()
        type("  错题本 ", inDialog = true)
        compose.clickText("创建")
        // Creating a bank opens its detail.
        compose.waitForText("0 道题")
        compose.waitForText("错题本")
        compose.back()
        compose.waitForText("1 个题库 · 0 道题")
    }

    @Test
    fun import_txtDocx_andPdf_becomeBanksAndOpen() {
        compose.clickText("题库")
        compose.clickText("导入")
        // Robolectric records the picker intent without starting it, so its action and MIME types
        // can be read.
        val intent = shadowOf(compose.activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.action)
        assertEquals(
            listOf("text/plain", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf"),
            intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList(),
        )
        // A byte-order mark, an empty line, a CRLF ending and padding spaces still yield three
        // questions. The bank takes the file name without its extension.
        compose.activity.answerPicker(file("期末.txt", "\uFEFF第一题\n\n第二题\r\n  第三题  \n".toByteArray()))
        compose.waitForText("3 道题")
        compose.waitForText("导入自 期末.txt")
        compose.waitForText("期末")
        compose.waitForText("第一题")
        compose.scrollTo("第三题")
        compose.waitForText("第三题")
        compose.back()

        // The empty paragraph adds nothing, and the two runs of one paragraph join into one
        // question.
        pick(file("单词.docx", docx("<w:p><w:r><w:t>苹果</w:t></w:r></w:p><w:p/><w:p><w:r><w:t>香</w:t></w:r><w:r><w:t>蕉</w:t></w:r></w:p>")))
        compose.waitForText("2 道题")
        compose.waitForText("导入自 单词.docx")
        compose.waitForText("单词")
        compose.scrollTo("香蕉")
        compose.waitForText("香蕉")
        compose.back()

        pick(file("notes.pdf", pdf("Page one", null, "Page three")))
        // Page 2 has no text layer and the note names it; the two questions keep their source
        // pages, 1 and 3.
        compose.waitForText("导入自 notes.pdf（第 2 页无文字层，已跳过）")
        compose.waitForText("notes")
        compose.waitForText("2 道题")
        compose.clickText("校对 2 道待确认题")
        compose.waitForText("来源 · 第 1 页")
        compose.waitForText("来源 · 第 3 页")
        compose.back()
        compose.back()
        // 3 + 2 + 2 = 7 questions across three banks.
        compose.waitForText("3 个题库 · 7 道题")
    }

    @Test
    fun import_failures_showErrorCard_andCreateNoBank() {
        compose.clickText("题库")
        // Each URI is paired with text its error card must contain. The last file is one byte over
        // 10 × 1024 × 1024.
        val cases = listOf(
            file("empty.txt", ByteArray(0)) to "文件为空（0 字节）",
            file("blank.pdf", pdf(null)) to "未从 PDF 提取到文字层",
            Uri.fromFile(File(compose.activity.cacheDir, "missing.txt")) to "missing.txt",
            file("space.txt", " \n\t\n".toByteArray()) to "未识别到题目",
            file("table.csv", "a,b".toByteArray()) to "不支持的文件类型",
            file("big.txt", ByteArray(10 * 1024 * 1024 + 1) { 'a'.code.toByte() }) to "文件超过 10 MB",
        )
        for ((uri, message) in cases) {
            pick(uri)
            compose.waitForText("导入/新建失败")
            compose.waitForText(message, substring = true)
            // Clicking the card's title dismisses it; passing the message to assertTrue shows
            // which case failed.
            compose.clickText("导入/新建失败")
            assertTrue(message, compose.hasNoText("导入/新建失败"))
        }
        // None of the failed imports left a bank behind.
        compose.waitForText("0 个题库 · 0 道题")
    }
}
