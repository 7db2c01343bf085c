/*
 * Runs JudgeEngine, TextSimilarity and UpdateVersion as plain functions with no Android runtime
 * and compares the exact outcome objects they return. The helpers keys and blanks build a
 * QuestionSnapshot and UserResponse for choice and fill-blank questions. They use the default
 * JudgeConfig unless a case passes its own threshold. Cases cover exact key matching, blank
 * normalization and fuzzy matching, the precedence of skipping and self-evaluation, the range of
 * the similarity score and numeric version ordering.
 */
package com.welvarix.core.domain

import com.welvarix.core.domain.judge.JudgeConfig
import com.welvarix.core.domain.judge.JudgeEngine
import com.welvarix.core.domain.judge.JudgeMode
import com.welvarix.core.domain.judge.JudgeOutcome
import com.welvarix.core.domain.judge.QuestionSnapshot
import com.welvarix.core.domain.judge.TextSimilarity
import com.welvarix.core.domain.judge.UserResponse
import com.welvarix.core.domain.update.UpdateVersion
import com.welvarix.core.model.QuestionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The judging rules practice (job 6) rests on, and the version order the update check (job 12) keeps. */
class JudgeRulesTest {
    /**
     * For choice questions the given letters form the key set and the picks the selected keys,
     * with no blank answers.
     */
    private fun keys(type: QuestionType, vararg correct: String, picked: Set<String>) =
        JudgeEngine.judge(QuestionSnapshot(type, correct.toSet(), emptyList()), UserResponse(selectedOptionKeys = picked))

    /**
     * For fill-blank questions there is one list of accepted answers per blank and one given
     * string per blank, with no option keys.
     */
    private fun blanks(answers: List<List<String>>, vararg given: String, config: JudgeConfig = JudgeConfig()) =
        JudgeEngine.judge(QuestionSnapshot(QuestionType.FILL_BLANK, emptySet(), answers), UserResponse(blankAnswers = given.toList()), config)

    @Test
    fun choices_matchTheKeysExactly() {
        val single = QuestionType.SINGLE_CHOICE
        assertEquals(JudgeOutcome.Correct(JudgeMode.SINGLE_EXACT), keys(single, "B", picked = setOf("B")))
        assertEquals(JudgeOutcome.Incorrect(JudgeMode.SINGLE_EXACT), keys(single, "B", picked = setOf("A")))
        // Picking both A and B is wrong even though B is among the picks: single choice needs the
        // key set exactly.
        assertEquals(JudgeOutcome.Incorrect(JudgeMode.SINGLE_EXACT), keys(single, "B", picked = setOf("A", "B")))
        // True/false is keyed by option letters too, A against B.
        assertEquals(JudgeOutcome.Correct(JudgeMode.TRUE_FALSE_EXACT), keys(QuestionType.TRUE_FALSE, "A", picked = setOf("A")))
        assertEquals(JudgeOutcome.Incorrect(JudgeMode.TRUE_FALSE_EXACT), keys(QuestionType.TRUE_FALSE, "A", picked = setOf("B")))
        val multi = QuestionType.MULTIPLE_CHOICE
        // Picks form a set, so their order does not matter. A subset of the keys gets no partial
        // credit.
        assertEquals(JudgeOutcome.Correct(JudgeMode.MULTI_EXACT), keys(multi, "A", "C", picked = setOf("C", "A")))
        assertEquals(JudgeOutcome.Incorrect(JudgeMode.MULTI_EXACT), keys(multi, "A", "C", picked = setOf("A")))
    }

    @Test
    fun fillBlank_exactNormalizedFuzzy_orUnscored() {
        val capital = listOf(listOf("北京", "Beijing"))
        assertEquals(JudgeOutcome.Correct(JudgeMode.BLANK_EXACT), blanks(capital, "北京"))
        // Trimmed spaces, full-width letters and case are all normalized away, and such a match
        // still counts as BLANK_EXACT, not fuzzy.
        assertEquals(JudgeOutcome.Correct(JudgeMode.BLANK_EXACT), blanks(capital, "  ＢＥＩＪＩＮＧ "))
        // Runs of inner spaces shrink to one before comparing.
        assertEquals(JudgeOutcome.Correct(JudgeMode.BLANK_EXACT), blanks(listOf(listOf("New York")), "new   YORK"))

        // 20 letters: 3 edits give 17/20 = 0.85, the threshold; 4 edits give 0.80.
        val long = listOf(listOf("abcdefghijklmnopqrst"))
        // The list after the mode holds the indexes of the blanks matched fuzzily, here blank 0.
        assertEquals(JudgeOutcome.Correct(JudgeMode.BLANK_FUZZY, listOf(0)), blanks(long, "xxxdefghijklmnopqrst"))
        // A failed fuzzy attempt reports BLANK_EXACT with one false per blank.
        assertEquals(JudgeOutcome.Incorrect(JudgeMode.BLANK_EXACT, blankCorrect = listOf(false)), blanks(long, "xxxxefghijklmnopqrst"))
        val two = listOf(listOf("北京"), listOf("ab"))
        // "ac" against "ab" is one edit over two letters, 0.5, which meets the lowered threshold.
        // The outcome keeps BLANK_FUZZY with blank 1 listed even though blank 0 is wrong.
        assertEquals(
            JudgeOutcome.Incorrect(JudgeMode.BLANK_FUZZY, listOf(1), listOf(false, true)),
            blanks(two, "上海", "ac", config = JudgeConfig(similarityThreshold = 0.5)),
        )
        // "a" against "ab" is 0.5 similar too, but one character is too short to match fuzzily.
        assertEquals(
            JudgeOutcome.Incorrect(JudgeMode.BLANK_EXACT, blankCorrect = listOf(true, false)),
            blanks(two, "北京", "a", config = JudgeConfig(similarityThreshold = 0.5)),
        )
        // One answer for two blanks is not judged at all: the result is Unscored rather than
        // Incorrect.
        assertEquals(JudgeOutcome.Unscored(noAnswer = true), blanks(two, "北京"))
        val selfEvaluated = UserResponse(blankAnswers = listOf("北京"), selfEvaluation = false)
        // The same short response with a self-evaluation returns that evaluation instead of
        // Unscored.
        assertEquals(JudgeOutcome.SelfEvaluated(false, noAnswer = true), JudgeEngine.judge(QuestionSnapshot(QuestionType.FILL_BLANK, emptySet(), two), selfEvaluated))
    }

    @Test
    fun skipFirst_thenSelfEvaluation_forShortAnswers_andQuestionsWithoutKey() {
        val short = QuestionSnapshot(QuestionType.SHORT_ANSWER, emptySet(), emptyList())
        val noKey = QuestionSnapshot(QuestionType.SINGLE_CHOICE, emptySet(), emptyList(), hasAnswer = false)
        val picked = UserResponse(selectedOptionKeys = setOf("A"))
        // A short answer is never judged by key; without a self-evaluation the engine asks for
        // one.
        assertEquals(JudgeOutcome.SelfEvaluationRequired(noAnswer = false), JudgeEngine.judge(short, UserResponse()))
        assertEquals(JudgeOutcome.SelfEvaluated(true, noAnswer = false), JudgeEngine.judge(short, UserResponse(selfEvaluation = true)))
        // With hasAnswer false, a picked key is not compared either, and self-evaluation is
        // required.
        assertEquals(JudgeOutcome.SelfEvaluationRequired(noAnswer = true), JudgeEngine.judge(noKey, picked))
        assertEquals(JudgeOutcome.SelfEvaluated(false, noAnswer = true), JudgeEngine.judge(noKey, picked.copy(selfEvaluation = false)))
        // Skipping takes precedence over the self-evaluation that the keyless question would
        // otherwise require.
        assertEquals(JudgeOutcome.Skipped(noAnswer = true), JudgeEngine.judge(noKey, picked.copy(skipped = true)))
        val keyed = QuestionSnapshot(QuestionType.SINGLE_CHOICE, setOf("A"), emptyList())
        assertEquals(JudgeOutcome.Skipped(noAnswer = false), JudgeEngine.judge(keyed, picked.copy(skipped = true)))
    }

    @Test
    fun similarity_staysWithinZeroAndOne() {
        // Two strings that are empty after trimming count as identical.
        assertEquals(1.0, TextSimilarity.similarity("", " "), 0.0)
        // One empty side gives 0, and so do strings with no character in common.
        assertEquals(0.0, TextSimilarity.similarity("abc", ""), 0.0)
        assertEquals(0.0, TextSimilarity.similarity("abc", "xyz"), 0.0)
        // Full-width letters equal their ASCII forms.
        assertEquals(1.0, TextSimilarity.similarity("Ａbc", "abc"), 0.0)
        // kitten to sitting takes 3 edits over the longer length of 7: 1 − 3/7 = 4/7.
        assertEquals(4.0 / 7, TextSimilarity.similarity("kitten", "sitting"), 1e-9)
    }

    @Test
    fun updateVersion_comparesNumbers_padsWithZero_andDropsPrefixAndSuffix() {
        // Parts compare as numbers, so 10 beats 9, and the leading v is ignored.
        assertTrue(UpdateVersion.compare("v1.10.0", "1.9") > 0)
        assertTrue(UpdateVersion.compare("1.9", "v1.10.0") < 0)
        assertTrue(UpdateVersion.isNewer("v1.10.0", "1.9"))
        // Missing parts count as 0, so 1.2 equals 1.2.0 and is not newer.
        assertEquals(0, UpdateVersion.compare("1.2", "1.2.0"))
        assertFalse(UpdateVersion.isNewer("1.2.0", "1.2"))
        // The -beta suffix is dropped before comparing, so a beta equals its release and is not
        // newer.
        assertEquals(0, UpdateVersion.compare("1.2.0-beta", "1.2.0"))
        assertFalse(UpdateVersion.isNewer("1.2.0-beta", "1.2.0"))
        // 1.2.1 beats 1.2.0 whatever prefix or suffix either carries.
        assertTrue(UpdateVersion.isNewer("1.2.1-beta", "v1.2.0"))
    }
}
