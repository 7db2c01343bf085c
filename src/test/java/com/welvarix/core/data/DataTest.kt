/*
 * Checks AppContainer against its on-device store by building several containers over one
 * application context and reading back what each call wrote. The before-hook lets the app's own
 * container reach the database first. startedBanks then starts a container and suspends until its
 * bank flow is non-empty, and attempt builds attempt records with random ids. Each case writes
 * through importQuestions, createBank or recordAttempt, then compares bank details, practice
 * lists, stats, mistakes and backups. The seeding case expects its sample bank to be the only one,
 * so every case counts on an empty library at its start.
 */
package com.welvarix.core.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvarix.app.AppContainer
import com.welvarix.app.container
import com.welvarix.app.sampleQuestions
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.AttemptRecord
import com.welvarix.core.model.BankSummary
import com.welvarix.core.model.LibraryStats
import com.welvarix.core.model.PracticeStats
import com.welvarix.core.model.QuestionEdit
import com.welvarix.core.model.QuestionType
import com.welvarix.core.model.ReviewStatus
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** AppContainer for its callers (job 14) and the store the bank jobs rest on (jobs 5–8, 10, 11). */
@RunWith(AndroidJUnit4::class)
class DataTest {
    /**
     * Every container built below gets this same application context.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The app's own container opens, and so creates, the database as the app starts; the other
     * containers here open the same file only after that.
     */
    @Before
    fun waitForTheAppsDatabase() {
        // The result is thrown away; the call only makes the app's container use its database
        // before any case runs.
        runBlocking { container.getBankDetail("") }
    }

    /** Starts the container as the app does and waits until its flow shows the library. */
    private fun AppContainer.startedBanks(): List<BankSummary> {
        start()
        // first suspends until a non-empty list arrives. Over a library that stays empty, this
        // ends in a TimeoutCancellationException after 10 seconds instead of hanging.
        return runBlocking { withTimeout(10_000) { observeBanks().first { it.isNotEmpty() } } }
    }

    /**
     * A random UUID per record keeps repeated attempts at one question apart. Six records at 1_000
     * each add up to the 6_000 in the stats check below.
     */
    private fun attempt(bankId: String, questionId: String, correct: Boolean?, at: Long, skipped: Boolean = false,
                        self: Boolean = false) =
        AttemptRecord(UUID.randomUUID().toString(), questionId, bankId, "{}", "{}", correct, "TEST", skipped, self, 1_000, at)

    @Test
    fun seedsSampleBanks_onlyIntoAnEmptyLibrary_andTogglesBookmarks() {
        // Seeding into the empty library yields a single bank, 示例题库, with 9 questions.
        val seeded = AppContainer(context, seedSampleData = true).startedBanks()
        assertEquals(listOf("示例题库"), seeded.map { it.name })
        assertEquals(9, seeded.single().questionCount)
        // A second seeding container finds the library already filled, so it has to return exactly
        // the list the first one showed rather than add another sample bank.
        val app = AppContainer(context, seedSampleData = true)
        assertEquals(seeded, app.startedBanks())
        runBlocking {
            val questionId = app.getBankDetail(seeded.single().id)!!.questions.first().id
            // toggleBookmark returns the new state: the first call sets the bookmark (true), and
            // the second clears it (false).
            assertTrue(app.toggleBookmark(questionId))
            assertFalse(app.toggleBookmark(questionId))
        }
    }

    @Test
    fun banksQuestionsAndAttempts_surviveARestart() {
        val before = AppContainer(context, seedSampleData = false)
        val (bankId, detail) = runBlocking {
            // The bank without questions is created too, so the restart has to bring back an empty
            // bank as well.
            before.createBank("空题库", "")
            val id = before.importQuestions("期末复习", "test.txt", sampleQuestions())
            val detail = before.getBankDetail(id)!!
            before.recordAttempt(attempt(id, detail.questions[0].id, false, 100))
            id to detail
        }

        // A fresh container over the same database reads back everything the first one wrote.
        val restarted = AppContainer(context, seedSampleData = false)
        assertEquals(setOf("空题库", "期末复习"), restarted.startedBanks().map { it.name }.toSet())
        runBlocking {
            // The whole detail, questions included, has to compare equal. The one wrong answer
            // recorded earlier must still count in both the stats and WRONG mode.
            assertEquals(detail, restarted.getBankDetail(bankId))
            assertEquals(1, restarted.getPracticeStats(bankId).wrong)
            assertEquals(listOf(detail.questions[0].id), restarted.getPracticeQuestions(bankId, "WRONG").map { it.id })
        }
    }

    @Test
    fun wrongMode_stats_andMistakes_countOnlyJudgedWrongAnswers() = runBlocking {
        val app = AppContainer(context, seedSampleData = false)
        val bankId = app.importQuestions("期末复习", "test.txt", sampleQuestions())
        val q = app.getBankDetail(bankId)!!.questions.map { it.id }
        // Six records: q[0] judged wrong twice (at 100 and 150), q[2] wrong once, q[1] skipped,
        // q[4] answered false by self-evaluation and q[3] correct.
        listOf(
            attempt(bankId, q[0], false, 100),
            attempt(bankId, q[0], false, 150),
            attempt(bankId, q[2], false, 300),
            attempt(bankId, q[1], null, 400, skipped = true),
            attempt(bankId, q[4], false, 500, self = true),
            attempt(bankId, q[3], true, 600),
        ).forEach { assertTrue(app.recordAttempt(it)) }

        // Only the judged-wrong q[0] and q[2] enter WRONG mode. The skipped q[1] and the
        // self-evaluated q[4] stay out, though neither has a true result.
        assertEquals(listOf(q[0], q[2]), app.getPracticeQuestions(bankId, "WRONG").map { it.id })
        // SEQUENTIAL ignores attempts and returns every question in bank order.
        assertEquals(q, app.getPracticeQuestions(bankId, "SEQUENTIAL").map { it.id })
        // Six attempts: one correct, three judged wrong (two for q[0], one for q[2]), one skipped
        // and one self-evaluated, with 6 × 1_000 = 6_000.
        assertEquals(PracticeStats(6, 1, 3, 1, 1, 6_000), app.getPracticeStats(bankId))
        val mistakes = app.getMistakes(bankId)
        // Each mistake counts its wrong records and keeps its latest wrong time. q[0] has two, the
        // later at 150; q[2] has one, at 300, and is listed first.
        assertEquals(listOf(q[2] to 1, q[0] to 2), mistakes.map { it.questionId to it.wrongCount })
        assertEquals(listOf(300L, 150L), mistakes.map { it.lastWrongAt })
    }

    @Test
    fun updateAndConfirm_setReviewAndAnswerStatus() = runBlocking {
        val app = AppContainer(context, seedSampleData = false)
        val bankId = app.importQuestions("期末复习", "test.txt", sampleQuestions())
        val before = app.getBankDetail(bankId)!!.questions
        // Every edit writes the same new stem, with empty explanation, knowledge point and blanks
        // and difficulty 3; only the question and its keys vary.
        fun edit(index: Int, keys: Set<String>) = QuestionEdit(before[index].id, "新题干", "", "", keys, emptyList(), 3)

        // Adding a key makes question 5 ANSWERED, and clearing every key of question 0 makes it
        // MISSING. An id not in the store makes updateQuestion return false.
        assertTrue(app.updateQuestion(edit(5, setOf("A"))))
        assertTrue(app.updateQuestion(edit(0, emptySet())))
        assertFalse(app.updateQuestion(edit(0, setOf("A")).copy(id = "unknown")))
        val after = app.getBankDetail(bankId)!!.questions
        assertEquals(AnswerStatus.ANSWERED, after[5].answerStatus)
        assertEquals(AnswerStatus.MISSING, after[0].answerStatus)
        assertEquals(listOf("新题干", "新题干"), listOf(after[0].stem, after[5].stem))
        // An accepted edit also confirms its question, so exactly the two edited ones are
        // CONFIRMED.
        assertEquals(listOf(0, 5), after.indices.filter { after[it].reviewStatus == ReviewStatus.CONFIRMED })
        assertEquals(listOf("A"), app.getPracticeQuestions(bankId, "SEQUENTIAL")[5].correctOptionKeys.toList())

        assertTrue(app.confirmQuestion(before[1].id))
        // With 0, 5 and 1 confirmed, confirmAllQuestions returns the 3 of six still pending, and a
        // second call finds none.
        assertEquals(3, app.confirmAllQuestions(bankId))
        assertEquals(0, app.confirmAllQuestions(bankId))
        assertTrue(app.getBankDetail(bankId)!!.questions.all { it.reviewStatus == ReviewStatus.CONFIRMED })
    }

    @Test
    fun bankDetail_andLibraryStats_countTheStore() = runBlocking {
        val app = AppContainer(context, seedSampleData = false)
        app.createBank("空题库", "")
        val bankId = app.importQuestions("期末复习", "test.txt", sampleQuestions())
        // An unknown bank id gives null rather than an exception.
        assertNull(app.getBankDetail("unknown"))
        val cards = app.getBankDetail(bankId)!!.questions
        // Only the fill-blank question at index 3 has a blank; every other question counts 0.
        assertEquals(listOf(0, 0, 0, 1, 0, 0), cards.map { it.blankCount })
        assertEquals(QuestionType.FILL_BLANK, cards[3].type)

        // Per-type counts cover the whole library: two single-choice questions and one of each
        // other type. The empty bank adds no questions but still counts among the 2 banks.
        val counts = QuestionType.entries.associateWith { if (it == QuestionType.SINGLE_CHOICE) 2 else 1 }
        assertEquals(LibraryStats(2, 6, 4, 1, 1, 1, counts), app.observeStats().first())
    }

    @Test
    fun backup_roundTripReplacesTheLibrary_andATextThatIsNoBackupChangesNothing() = runBlocking {
        val app = AppContainer(context, seedSampleData = false)
        val bankId = app.importQuestions("期末复习", "test.txt", sampleQuestions())
        val detail = app.getBankDetail(bankId)!!
        val questions = app.getPracticeQuestions(bankId, "SEQUENTIAL")
        app.recordAttempt(attempt(bankId, questions[0].id, false, 100))
        app.recordAttempt(attempt(bankId, questions[1].id, null, 200, skipped = true))
        val stats = app.getPracticeStats(bankId)
        // The backup holds the bank, its questions and both attempts as they stand at this point.
        val backup = app.exportBackup()

        // A bank created after the export must not outlive the restore, which replaces the library
        // rather than merging into it.
        val otherId = app.createBank("后来的题库", "")
        assertTrue(app.restoreBackup(backup))
        assertEquals(listOf(bankId), app.observeBanks().first().map { it.id })
        assertNull(app.getBankDetail(otherId))
        assertEquals(detail, app.getBankDetail(bankId))
        assertEquals(questions, app.getPracticeQuestions(bankId, "SEQUENTIAL"))
        // Equal stats show that the two attempts came back with the restore.
        assertEquals(stats, app.getPracticeStats(bankId))

        // A text that is not a backup has to throw IllegalArgumentException; returning normally
        // fails the case.
        try {
            app.restoreBackup("这不是备份")
            fail("restoreBackup accepted a text that is not a backup")
        } catch (expected: IllegalArgumentException) {
        }
        // The failed restore leaves the library exactly as it was.
        assertEquals(listOf(bankId), app.observeBanks().first().map { it.id })
        assertEquals(detail, app.getBankDetail(bankId))
    }
}
