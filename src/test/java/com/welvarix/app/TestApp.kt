package com.welvarix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.ConfidenceLevel
import com.welvarix.core.model.ImportedQuestion
import com.welvarix.core.model.QuestionOption
import com.welvarix.core.model.QuestionType
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the Robolectric tests, which start the app through its manifest. */
val container: AppContainer
    get() = ApplicationProvider.getApplicationContext<WelvarixApplication>().container

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.hasNoText(text: String, substring: Boolean = false): Boolean {
    waitForIdle()
    return onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()
}

/** System back, as the device's back gesture sends it. */
fun AndroidComposeTestRule<*, out ComponentActivity>.back() {
    activity.onBackPressedDispatcher.onBackPressed()
    waitForIdle()
}

/** Scrolls the first scrollable list to [text] when it is there, waits for it, and clicks it. */
fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    scrollTo(text, substring)
    waitForText(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
    waitForIdle()
}

fun ComposeTestRule.scrollTo(text: String, substring: Boolean = false) {
    waitForIdle()
    val lists = onAllNodes(hasScrollAction())
    if (lists.fetchSemanticsNodes().isNotEmpty()) {
        runCatching { lists.onFirst().performScrollToNode(hasText(text, substring)) }
    }
}

/** Answers the picker that the last click started, as the system's document UI would. */
fun ComponentActivity.answerPicker(uri: Uri) {
    val request = checkNotNull(shadowOf(this).nextStartedActivityForResult) { "no picker was started" }
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/**
 * Clicks [text], which opens a dialog. Robolectric adds a dialog's window hidden, where it never
 * settles, so this shows the window before waiting for idle.
 */
fun ComposeTestRule.openDialog(text: String, index: Int = 0) {
    onAllNodesWithText(text)[index].performClick()
    mainClock.advanceTimeByFrame()
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    val root = (global.javaClass.getDeclaredField("mRoots").apply { isAccessible = true }.get(global) as List<*>).last()!!
    root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, true)
}

/** One question of each type with its key, and a single choice without one. */
fun sampleQuestions(): List<ImportedQuestion> {
    fun q(type: QuestionType, stem: String, options: List<String> = emptyList(), keys: Set<String> = emptySet(),
          blanks: List<List<String>> = emptyList(), reference: String = "", level: ConfidenceLevel = ConfidenceLevel.HIGH,
          status: AnswerStatus = AnswerStatus.ANSWERED) = ImportedQuestion(
        type, stem, options.mapIndexed { i, o -> QuestionOption(('A' + i).toString(), o) }, keys, blanks, status,
        "解析：$stem", 2, "", "第 1 行", stem, 0.9, level, reference,
    )
    return listOf(
        q(QuestionType.SINGLE_CHOICE, "单选题：1+1=?", listOf("一", "二"), setOf("B")),
        q(QuestionType.MULTIPLE_CHOICE, "多选题：偶数有哪些？", listOf("2", "3", "4"), setOf("A", "C")),
        q(QuestionType.TRUE_FALSE, "判断题：地球是圆的", listOf("正确", "错误"), setOf("A"), level = ConfidenceLevel.MEDIUM),
        q(QuestionType.FILL_BLANK, "填空题：中国的首都是____", blanks = listOf(listOf("北京", "Beijing"))),
        q(QuestionType.SHORT_ANSWER, "简答题：简述光合作用", reference = "植物利用光能合成有机物"),
        q(QuestionType.SINGLE_CHOICE, "无答案题：哪个最大？", listOf("甲", "乙"), level = ConfidenceLevel.LOW, status = AnswerStatus.MISSING),
    )
}
