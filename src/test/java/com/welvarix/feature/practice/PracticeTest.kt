package com.welvarix.feature.practice

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvarix.app.MainActivity
import com.welvarix.app.clickText
import com.welvarix.app.container
import com.welvarix.app.hasNoText
import com.welvarix.app.sampleQuestions
import com.welvarix.app.waitForText
import com.welvarix.core.domain.judge.JudgeMode
import com.welvarix.core.domain.judge.JudgeOutcome
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Practice (job 6): sequential practice and 错题重练 from the bank detail, and the judging rules. */
@RunWith(AndroidJUnit4::class)
class PracticeTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Imports the sample bank through the app and opens it from the 题库 tab. */
    private fun openBank(): String {
        val bankId = runBlocking { container.importQuestions("期末复习", "test.txt", sampleQuestions()) }
        compose.clickText("题库")
        compose.clickText("期末复习")
        return bankId
    }

    /** Submits, waits for every text of the outcome and goes on with [next]. */
    private fun submit(vararg shown: String, next: String = "下一题") {
        compose.clickText("提交")
        shown.forEach { compose.waitForText(it) }
        compose.clickText(next)
    }

    private fun typeBlank(text: String) {
        compose.waitForText("第 1 空")
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    private fun skip(count: Int) = repeat(count) {
        compose.clickText("跳过")
        compose.clickText("下一题")
    }

    private fun viewModel(bankId: String, mode: String = "SEQUENTIAL") = PracticeViewModel(
        bankId, mode, container.getPracticeQuestions, container.recordAttempt, container.getPracticeStats,
    ).also { vm -> until { !vm.state.value.loading } }

    /** The view model resumes on the main looper, which only waitForIdle runs. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    @Test
    fun sequentialPractice_judgesSkipsSelfEvaluates_andStoresAttempts_thenWrongPracticeTakesTheMistakes() {
        val bankId = openBank()
        compose.clickText("开始顺序刷题")
        compose.waitForText("第 1 / 6 题")
        compose.clickText("一")
        submit("回答错误", "答案 · B", "解析 · 解析：单选题：1+1=?")
        compose.clickText("2")
        compose.clickText("4")
        submit("回答正确", "答案 · A,C", "解析 · 解析：多选题：偶数有哪些？")
        compose.clickText("正确")
        submit("回答正确", "答案 · A")
        typeBlank("上海")
        submit("回答错误", "第 1 空错误", "答案 · 北京|Beijing")
        compose.waitForText("简答题：简述光合作用")
        submit("请对照参考答案自评", "答案 · 植物利用光能合成有机物", next = "没答对")
        compose.waitForText("自评：没答对")
        compose.clickText("下一题")

        // The question without a key is flagged from the start; submitting asks for a
        // self-evaluation instead of judging it.
        compose.waitForText("无答案题：哪个最大？")
        compose.waitForText("无答案")
        submit("本题暂无标准答案，请自评", next = "跳过")
        assertTrue(compose.hasNoText("回答正确") && compose.hasNoText("回答错误"))
        compose.waitForText("已跳过")
        compose.clickText("查看结果")
        compose.waitForText("练习完成")
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
        assertEquals(
            listOf("作答", "6", "正确", "2", "错误", "2", "跳过", "1", "自评", "1", "正确率", "50%"),
            texts.dropWhile { it != "作答" }.take(12),
        )

        // A self-evaluated 没答对 is no mistake: 错题重练 takes only the two questions judged wrong.
        // (Through the bank detail's 错题重练 button once BankDetailViewModel reloads on return.)
        val wrong = viewModel(bankId, "WRONG").state.value
        assertEquals(listOf("单选题：1+1=?", "填空题：中国的首都是____"), wrong.questions.map { it.stem })
    }

    @Test
    fun judging_fuzzyBlankVsExact_missingMultipleKey_untouchedBlank_andEmptyBank() {
        val bankId = openBank()
        compose.clickText("开始顺序刷题")
        compose.waitForText("第 1 / 6 题")
        skip(1)
        compose.clickText("2")
        submit("回答错误", "答案 · A,C")
        skip(1)
        typeBlank("Beijng")
        submit("回答正确", "第 1 空为模糊匹配")

        // Practice opened again starts a new session; an exact answer shows no fuzzy note.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.clickText("开始顺序刷题")
        compose.waitForText("第 1 / 6 题")
        skip(3)
        typeBlank(" 北京 ")
        compose.clickText("提交")
        compose.waitForText("回答正确")
        assertTrue(compose.hasNoText("模糊匹配", substring = true))

        // A blank left untouched is judged as empty, not taken for a question without a key; a
        // second tap while the attempt is being written records nothing more.
        val vm = viewModel(bankId)
        repeat(3) { vm.next() }
        val attempts = runBlocking { container.getPracticeStats(bankId) }.attempts
        vm.submit()
        vm.submit()
        until { vm.state.value.submitted || vm.state.value.unscored }
        assertEquals(JudgeOutcome.Incorrect(JudgeMode.BLANK_EXACT, blankCorrect = listOf(false)), vm.state.value.outcome)
        compose.waitForIdle()
        assertEquals(attempts + 1, runBlocking { container.getPracticeStats(bankId) }.attempts)

        // A bank without questions has nothing to practise: no question, no error, finished.
        val empty = viewModel(runBlocking { container.createBank("空题库", "") }).state.value
        assertTrue(empty.questions.isEmpty() && empty.finished && empty.error == null && empty.current == null)
    }
}
