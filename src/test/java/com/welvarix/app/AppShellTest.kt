package com.welvarix.app

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Start, tabs and back (job 1), Home (job 2) and Stats (job 8), from the app's start. */
@RunWith(AndroidJUnit4::class)
class AppShellTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnHome_tabsSwitch_backStepsUpTheHierarchy() {
        runBlocking { container.importQuestions("期末复习", "test.txt", sampleQuestions()) }
        compose.waitForText("最近题库")
        compose.clickText("统计")
        compose.waitForText("学习概览")
        compose.clickText("设置")
        compose.waitForText("恢复 JSON 备份")
        compose.clickText("题库")
        compose.waitForText("搜索题库")

        compose.clickText("期末复习")
        compose.clickText("开始顺序刷题")
        compose.waitForText("第 1 / 6 题", substring = true)
        compose.back()
        compose.waitForText("校对 6 道待确认题")
        compose.clickText("校对 6 道待确认题")
        compose.waitForText("人工校对")
        compose.back()
        compose.waitForText("开始顺序刷题")
        compose.back()
        compose.waitForText("搜索题库")
        compose.back()
        compose.waitForText("继续刷题")

        compose.clickText("设置")
        compose.clickText("题匣")
        compose.waitForText("关于题匣")
        compose.back()
        compose.waitForText("恢复 JSON 备份")
        compose.back()
        compose.waitForText("继续刷题")
        assertFalse(compose.activity.isFinishing)
        compose.back()
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun home_showsCountsAndRecentBanks_andOpensLibraryAndBank() {
        compose.waitForText("暂无题库")
        compose.waitForText("0 个题库 · 0 道题")
        runBlocking { container.importQuestions("期末复习", "test.txt", sampleQuestions()) }
        compose.waitForText("1 个题库 · 6 道题")
        compose.clickText("查看题库")
        compose.waitForText("搜索题库")
        compose.back()
        compose.clickText("期末复习")
        compose.waitForText("开始顺序刷题")
    }

    @Test
    fun stats_showsTotalsAndDistributions_orItsEmptyState() {
        compose.clickText("统计")
        compose.waitForText("还没有可统计的题目")
        runBlocking {
            container.importQuestions("期末复习", "test.txt", sampleQuestions())
            container.createBank("空题库", "")
        }
        compose.waitForText("题型分布")
        // 2 banks, 6 questions, 1 without an answer; 2 single choice; 4 high, 1 medium, 1 low confidence.
        for (text in listOf("2", "6", "1", "单选", "多选", "判断", "填空", "简答", "高置信", "待确认", "低置信", "66%", "33%", "16%")) {
            compose.scrollTo(text)
            compose.waitForText(text)
        }
    }
}
