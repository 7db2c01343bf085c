/*
 * Tests the settings screen of MainActivity under Robolectric with native graphics, so the window
 * can be drawn to a bitmap and its colours read. Export and restore go through the activity's
 * document pickers. pick clicks a row, takes the for-result intent that row started, and answers
 * it with a local file URI. The test then checks the UI message and the database. It reads the
 * database through container.exportBackup, which library reduces to sorted bank names and question
 * and attempt counts. Theme checks read the stored preference, the status-bar appearance, one
 * drawn pixel, and a fresh AppContainer's theme flow.
 */
package com.welvarix.feature.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.core.view.WindowCompat
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvarix.app.AppContainer
import com.welvarix.app.MainActivity
import com.welvarix.app.clickText
import com.welvarix.app.container
import com.welvarix.app.hasNoText
import com.welvarix.app.sampleQuestions
import com.welvarix.app.waitForText
import com.welvarix.core.model.AttemptRecord
import com.welvarix.core.model.ThemeMode
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Settings: theme (job 9), export backup (job 10) and restore backup (job 11), from the app's start. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val activity get() = compose.activity
    /**
     * This is the same preference file the app keeps theme_mode in; the last test writes an
     * unknown value here directly.
     */
    private val prefs get() = activity.getSharedPreferences("welvarix_settings", Context.MODE_PRIVATE)

    /** Clicks [row], answers its picker with [file] and returns the picker's intent. */
    private fun pick(row: String, file: File): Intent {
        compose.clickText(row)
        // The row must have started an activity for result, or checkNotNull fails with that
        // message. receiveResult then returns RESULT_OK with the file's URI as if the user had
        // chosen it, and waitForIdle lets the app handle it before the caller checks.
        val request = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no picker was started" }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
        return request.intent
    }

    /**
     * Deletes any file left by an earlier run, so each test starts without it; the returned File
     * still names the path.
     */
    private fun file(name: String) = File(activity.cacheDir, name).apply { delete() }

    private fun chooseTheme(label: String, mode: ThemeMode, lightBars: Boolean, lightBackground: Boolean) {
        // The theme row's label is the current choice, so the row is found by whichever of the
        // three labels is on screen.
        compose.clickText(themeLabelNow())
        compose.waitForText("始终使用深色外观")
        compose.clickText(label)
        assertTrue(compose.hasNoText("始终使用深色外观"))
        compose.waitForText(label)
        assertEquals(mode.name, prefs.getString("theme_mode", null))
        assertEquals(lightBars, lightBars())
        // Pixel (4, 600) samples the window background; a luminance above 0.5 counts as a light
        // background.
        val pixel = activity.window.decorView.drawToBitmap().getPixel(4, 600)
        assertEquals(lightBackground, Color.luminance(pixel) > 0.5f)
        // A new AppContainer reads the stored value again, which checks what a restart would see.
        assertEquals(mode, runBlocking { AppContainer(activity, false).observeTheme().first() })
    }

    private fun lightBars() = WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars

    /**
     * first throws NoSuchElementException if none of the three labels is shown.
     */
    private fun themeLabelNow() = listOf("跟随系统", "浅色", "深色").first { !compose.hasNoText(it) }

    /** Bank names, question and attempt counts as the database holds them. */
    private fun library() = JSONObject(runBlocking { container.exportBackup() }).let { json ->
        val banks = json.getJSONArray("banks")
        Triple((0 until banks.length()).map { banks.getJSONObject(it).getString("name") }.sorted(),
            json.getJSONArray("questions").length(), json.getJSONArray("attempts").length())
    }

    /** One bank of six questions with one attempt, exported through the UI to [backup]. */
    private fun libraryExportedTo(backup: File): Intent {
        // The data goes straight into the database through the container before the UI is used;
        // the attempt points at the new bank's first question.
        runBlocking {
            val bankId = container.importQuestions("期末复习", "test.txt", sampleQuestions())
            val questionId = container.getBankDetail(bankId)!!.questions.first().id
            container.recordAttempt(AttemptRecord("a1", questionId, bankId, "A", "B", false, "AUTO", false, false, 900, 1L))
        }
        compose.clickText("设置")
        val intent = pick("导出 JSON 备份", backup)
        compose.waitForText("备份已导出")
        return intent
    }

    @Test
    fun theme_choiceIsStored_switchesTheWholeUi_andHoldsAfterRestart() {
        compose.clickText("设置")
        compose.waitForText("跟随系统")
        chooseTheme("深色", ThemeMode.DARK, lightBars = false, lightBackground = false)
        chooseTheme("浅色", ThemeMode.LIGHT, lightBars = true, lightBackground = true)
        chooseTheme("深色", ThemeMode.DARK, lightBars = false, lightBackground = false)
        compose.activityRule.scenario.recreate()
        compose.clickText("设置")
        assertFalse(lightBars())
        chooseTheme("跟随系统", ThemeMode.SYSTEM, lightBars = true, lightBackground = true)
        RuntimeEnvironment.setQualifiers("+night")
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertFalse(lightBars())
    }

    @Test
    fun export_writesBanksQuestionsAndAttempts_toTheDatedFile_orSaysWhyItFailed() {
        val backup = file("export.json")
        val title = libraryExportedTo(backup).getStringExtra(Intent.EXTRA_TITLE)!!
        // The suggested name is a five-character prefix, eight date digits, a dash and four time
        // digits. substring(5, 18) cuts out the yyyyMMdd-HHmm part, which must lie within two
        // minutes of now to allow a minute boundary between naming and checking.
        assertTrue(title, Regex("题匣备份-\\d{8}-\\d{4}\\.json").matches(title))
        val named = LocalDateTime.parse(title.substring(5, 18), DateTimeFormatter.ofPattern("yyyyMMdd-HHmm"))
        assertTrue(title, Duration.between(named, LocalDateTime.now()).abs() < Duration.ofMinutes(2))
        val json = JSONObject(backup.readText())
        assertEquals("期末复习", json.getJSONArray("banks").getJSONObject(0).getString("name"))
        assertEquals(6, json.getJSONArray("questions").length())
        assertEquals("a1", json.getJSONArray("attempts").getJSONObject(0).getString("id"))

        // The parent directory does not exist, so the write fails; the message must carry a real
        // cause rather than the unknown-error fallback.
        pick("导出 JSON 备份", File(activity.cacheDir, "missing-dir/export.json"))
        compose.waitForText("导出失败：", substring = true)
        assertTrue(compose.hasNoText("导出失败：未知错误"))
    }

    @Test
    fun restore_afterConfirm_replacesTheLibrary_cancelKeepsIt_aNonBackupFails() {
        val backup = file("restore.json")
        libraryExportedTo(backup)
        // A bank added after the export makes the library differ from the backup, so a restore
        // shows up as a change.
        runBlocking { container.createBank("新题库", "") }
        val changed = library()

        pick("恢复 JSON 备份", backup)
        compose.waitForText("恢复会覆盖", substring = true)
        compose.clickText("取消")
        assertTrue(compose.hasNoText("恢复会覆盖", substring = true))
        // Cancelling the confirmation must leave the changed library exactly as it was.
        assertEquals(changed, library())

        pick("恢复 JSON 备份", backup)
        compose.clickText("恢复")
        compose.waitForText("备份已恢复")
        // Confirming replaces everything: the added bank is gone, leaving one bank, 6 questions
        // and 1 attempt.
        assertEquals(Triple(listOf("期末复习"), 6, 1), library())
        compose.clickText("题库")
        compose.waitForText("期末复习")
        assertTrue(compose.hasNoText("新题库"))

        compose.clickText("设置")
        // Plain text, not JSON, is still offered for restore; it fails only after confirming and
        // leaves the library unchanged.
        pick("恢复 JSON 备份", file("notes.json").apply { writeText("期末复习笔记") })
        compose.clickText("恢复")
        compose.waitForText("恢复失败：", substring = true)
        assertEquals(Triple(listOf("期末复习"), 6, 1), library())
    }

    @Test
    fun restore_refusesWrongFormatAndBadRows_missingFileSaysReadFailed_unknownThemeIsSystem() {
        val backup = file("rules.json")
        libraryExportedTo(backup)
        val before = library()
        // Two copies of a valid backup, each broken one way: a different format marker, and the
        // sixth question without its stem. Each must be refused as a whole, with no row of the
        // library changed.
        val wrongMarker = JSONObject(backup.readText()).put("format", "other-backup")
        val badRow = JSONObject(backup.readText()).apply { getJSONArray("questions").getJSONObject(5).remove("stem") }
        for ((name, json) in listOf("marker.json" to wrongMarker, "badrow.json" to badRow)) {
            pick("恢复 JSON 备份", file(name).apply { writeText(json.toString()) })
            compose.clickText("恢复")
            compose.waitForText("恢复失败：", substring = true)
            assertEquals(name, before, library())
            compose.clickText("恢复失败：", substring = true)
        }

        // This file was never created, so reading fails and the confirmation dialog never appears.
        pick("恢复 JSON 备份", File(activity.cacheDir, "gone.json"))
        compose.waitForText("读取失败：", substring = true)
        assertTrue(compose.hasNoText("恢复会覆盖", substring = true))

        // An unknown stored theme name falls back to SYSTEM instead of failing.
        prefs.edit().putString("theme_mode", "PURPLE").commit()
        assertEquals(ThemeMode.SYSTEM, runBlocking { AppContainer(activity, false).observeTheme().first() })
    }
}
