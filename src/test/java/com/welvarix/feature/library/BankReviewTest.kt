/*
 * Drives MainActivity through Compose semantics, writing data straight into the app's shared
 * container and then finding, clicking and waiting for visible texts. The first case walks the
 * bank detail into practice, wrong practice and review, then empties the library with a restore
 * while screens are open. The second edits and confirms in the review and follows the results into
 * the detail and practice. The third checks, through the container alone, which attempts become
 * mistakes and how edits set answer and review status.
 */
package com.welvarix.feature.library

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvarix.app.MainActivity
import com.welvarix.app.back
import com.welvarix.app.clickText
import com.welvarix.app.container
import com.welvarix.app.hasNoText
import com.welvarix.app.openDialog
import com.welvarix.app.sampleQuestions
import com.welvarix.app.scrollTo
import com.welvarix.app.waitForText
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.AttemptRecord
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.QuestionEdit
import com.welvarix.core.model.ReviewStatus
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Bank detail (job 5) and the review (job 7), from the app's start. */
@RunWith(AndroidJUnit4::class)
class BankReviewTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Clicks outside the list, which clickText would scroll looking for the text. */
    private fun tap(text: String, index: Int = 0) {
        // index picks among several nodes with the same exact text, such as the confirm buttons of
        // different cards. Waiting for idle lets the click's state change reach the screen before
        // the next check.
        compose.onAllNodesWithText(text)[index].performClick()
        compose.waitForIdle()
    }

    /**
     * Gives the top edge in root coordinates, used only to compare vertical order. onNodeWithText
     * fails unless exactly one node has the text.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Builds a record dated now, with duration 1 and empty payloads. Passing correct as null with
     * skipped false gives an attempt with no result.
     */
    private fun attempt(q: PracticeQuestion, correct: Boolean?, skipped: Boolean = false, selfEvaluated: Boolean = false) =
        AttemptRecord(UUID.randomUUID().toString(), q.id, q.bankId, "", "", correct, "EXACT", skipped, selfEvaluated, 1, System.currentTimeMillis())

    /**
     * Keeps every field of the question except its keys and, when given, its blanks.
     */
    private fun edit(q: PracticeQuestion, keys: Set<String>, blanks: List<List<String>> = q.acceptableAnswers) =
        QuestionEdit(q.id, q.stem, q.explanation, q.knowledgePoint, keys, blanks, q.difficulty)

    @Test
    fun bankDetail_showsHeaderMistakesAndQuestions_andOpensPracticeReviewOrNotFound() {
        // Exported before anything is imported, this backup later restores an empty library.
        val empty = runBlocking { container.exportBackup() }
        runBlocking { container.importQuestions("期末复习", "test.txt", sampleQuestions()) }
        compose.clickText("期末复习")
        compose.waitForText("导入自 test.txt")
        // The header counts, one label per question type and the two status labels must each be
        // found, scrolling first in case they lie off screen.
        for (text in listOf("6 道题", "0 个章节", "单选", "多选", "判断", "填空", "简答", "待校对", "待补答案")) {
            compose.scrollTo(text)
            compose.waitForText(text)
        }
        // Before any attempt there is no 错题 text, and 错题重练 stays disabled.
        assertTrue(compose.hasNoText("错题"))
        compose.scrollTo("错题重练")
        compose.onNodeWithText("错题重练").assertIsNotEnabled()

        // A wrong answer given in practice shows up in the detail as a mistake.
        compose.clickText("开始顺序刷题")
        compose.waitForText("第 1 / 6 题", substring = true)
        // 一 is a wrong pick, so this submission records a mistake.
        compose.clickText("一")
        compose.clickText("提交")
        compose.waitForText("回答错误")
        compose.back()
        // Back in the detail, the mistake appears with its count of one.
        compose.scrollTo("错 1 次")
        compose.waitForText("错 1 次")
        compose.waitForText("错题")
        compose.clickText("错题重练", substring = true)
        compose.waitForText("错题练习")
        // Wrong practice holds only that one question.
        compose.waitForText("第 1 / 1 题", substring = true)
        compose.waitForText("单选题：1+1=?")
        compose.back()
        compose.clickText("校对 6 道待确认题")
        compose.waitForText("待确认 6 题", substring = true)
        compose.back()

        // The library is replaced underneath the open bank.
        compose.clickText("开始顺序刷题")
        // The restore runs while practice is open. Going back to the bank's detail must then show
        // its not-found state, and 返回 leads to the empty library.
        runBlocking { container.restoreBackup(empty) }
        compose.back()
        compose.waitForText("没有找到这个题库")
        compose.clickText("返回")
        compose.waitForText("暂无题库")
    }

    @Test
    fun review_editConfirmAndConfirmAll_showInBankDetailAndPractice() {
        val bankId = runBlocking { container.importQuestions("期末复习", "test.txt", sampleQuestions()) }
        // This is the last question in sequential order. Its recorded wrong answer lets 错题重练 reach
        // it after it has been edited.
        val missing = runBlocking { container.getPracticeQuestions(bankId, "SEQUENTIAL").last() }
        runBlocking { container.recordAttempt(attempt(missing, false)) }
        // Taken while all six questions are still pending, for the restore at the end.
        val backup = runBlocking { container.exportBackup() }
        compose.clickText("期末复习")
        compose.clickText("校对 6 道待确认题")
        compose.waitForText("人工校对")
        compose.waitForText("待确认 6 题", substring = true)
        // Low confidence first, then medium, then high.
        assertTrue(top("无答案题：哪个最大？") < top("判断题：地球是圆的"))
        assertTrue(top("判断题：地球是圆的") < top("单选题：1+1=?"))

        compose.openDialog("编辑")
        compose.waitForText("编辑题目")
        val fields = compose.onAllNodes(hasSetTextAction())
        // The first field holds the stem and the second takes the key; the last steps check that 乙
        // is then judged correct.
        fields[0].performTextReplacement("改后题：哪个最大？")
        fields[1].performTextReplacement("b")
        // Saving also confirms, so the pending count drops from 6 to 5 and the dialog closes.
        tap("保存并确认")
        compose.waitForText("待确认 5 题", substring = true)
        compose.waitForText("改后题：哪个最大？")
        assertTrue(compose.hasNoText("编辑题目"))
        // Index 1 is the second 确认 button on screen, and the count drops to 4.
        tap("确认", 1)
        compose.waitForText("待确认 4 题", substring = true)
        compose.back()

        compose.waitForText("校对 4 道待确认题")
        compose.scrollTo("改后题：哪个最大？")
        compose.waitForText("改后题：哪个最大？")
        // Now that it has a key, the edited question no longer shows as 待补答案.
        assertTrue(compose.hasNoText("待补答案"))
        compose.clickText("校对 4 道待确认题")
        compose.waitForText("全部确认")
        tap("全部确认")
        compose.waitForText("待确认 0 题", substring = true)
        // At zero pending the confirm-all button is gone, and the detail shows no 校对 entry at all.
        assertTrue(compose.hasNoText("全部确认"))
        compose.back()
        compose.waitForText("开始顺序刷题")
        assertTrue(compose.hasNoText("校对", substring = true))

        // The edited question, practised from its mistake, is judged with its new key.
        compose.clickText("错题重练", substring = true)
        compose.waitForText("改后题：哪个最大？")
        assertTrue(compose.hasNoText("无答案"))
        compose.clickText("乙")
        compose.clickText("提交")
        compose.waitForText("回答正确")

        // A restore puts the pending questions back; the review opened again reads them anew.
        runBlocking { container.restoreBackup(backup) }
        // Leaving practice and opening the review again shows all six pending, read from the
        // restored data.
        compose.back()
        compose.clickText("校对 6 道待确认题")
        compose.waitForText("待确认 6 题", substring = true)
        compose.waitForText("全部确认")
    }

    @Test
    fun wrongMode_countsJudgedWrongOnly_editsSetAnswerStatus_confirmAllCountsPending() = runBlocking {
        val bankId = container.importQuestions("期末复习", "test.txt", sampleQuestions())
        val qs = container.getPracticeQuestions(bankId, "SEQUENTIAL")
        // qs[0] is wrong twice, qs[1] wrong but skipped, qs[4] wrong by self-evaluation, qs[2]
        // correct and qs[3] without a result.
        for (a in listOf(
            attempt(qs[0], false), attempt(qs[0], false), attempt(qs[1], false, skipped = true),
            attempt(qs[4], false, selfEvaluated = true), attempt(qs[2], true), attempt(qs[3], null),
        )) container.recordAttempt(a)
        // Only qs[0] counts: the skipped, self-evaluated and unresulted records do not make
        // mistakes here.
        assertEquals(listOf(qs[0].id), container.getPracticeQuestions(bankId, "WRONG").map { it.id })
        assertEquals(listOf(qs[0].id to 2), container.getMistakes(bankId).map { it.questionId to it.wrongCount })

        // Keys added: answered; keys or blanks removed: missing; a short answer keeps its reference.
        assertTrue(container.updateQuestion(edit(qs[5], setOf("A"))))
        assertTrue(container.updateQuestion(edit(qs[0], emptySet())))
        // Clearing both keys and blanks makes the fill-blank qs[3] MISSING.
        assertTrue(container.updateQuestion(edit(qs[3], emptySet(), emptyList())))
        assertTrue(container.updateQuestion(edit(qs[4], emptySet())))
        // An edit with an unknown id is refused.
        assertFalse(container.updateQuestion(edit(qs[5].copy(id = "none"), setOf("A"))))
        val byId = container.getPracticeQuestions(bankId, "SEQUENTIAL").associateBy { it.id }
        assertEquals(
            listOf(AnswerStatus.ANSWERED, AnswerStatus.MISSING, AnswerStatus.MISSING, AnswerStatus.ANSWERED),
            listOf(qs[5], qs[0], qs[3], qs[4]).map { byId.getValue(it.id).answerStatus },
        )
        assertEquals(setOf("A"), byId.getValue(qs[5].id).correctOptionKeys)
        // An accepted edit also confirms its question.
        assertEquals(ReviewStatus.CONFIRMED, byId.getValue(qs[5].id).reviewStatus)

        assertTrue(container.confirmQuestion(qs[1].id))
        assertFalse(container.confirmQuestion("none"))
        // The four edited questions and qs[1] are confirmed, which leaves only qs[2] for
        // confirm-all; the repeat finds none.
        assertEquals(1, container.confirmAllQuestions(bankId))
        assertEquals(0, container.confirmAllQuestions(bankId))
        assertTrue(container.getBankDetail(bankId)!!.questions.all { it.reviewStatus == ReviewStatus.CONFIRMED })
    }
}
