/*
 * Judges one response against one question snapshot with no I/O and no mutable state. judge
 * settles skips and missing answers first, then sends each question type to its own check.
 * Single-key, multiple-choice and fill-blank checks compare keys or normalized text, while short
 * answers always go to self-evaluation. Malformed or empty answer data never produces an automatic
 * verdict; it falls back to the user's self-evaluation with noAnswer set to true. Fill blanks are
 * matched exactly first and fuzzily second, under the limits in JudgeConfig.
 */
package com.welvarix.core.domain.judge

import com.welvarix.core.model.QuestionType

/**
 * 纯 Kotlin 判分引擎：输入 [QuestionSnapshot] + [UserResponse]，输出 [JudgeOutcome]。
 * 零副作用；不读写数据库，不含 Android API。
 */
object JudgeEngine {

    /** 填空答案过短(<2)时不做模糊匹配，避免单字误判 */
    private const val MIN_FUZZY_LENGTH = 2

    fun judge(
        question: QuestionSnapshot,
        response: UserResponse,
        config: JudgeConfig = JudgeConfig(),
    ): JudgeOutcome {
        // A skip wins over every other case, including questions without an answer; noAnswer only
        // records whether the question lacked one.
        if (response.skipped) return JudgeOutcome.Skipped(noAnswer = !question.hasAnswer)
        // 无答案版本：客观题进不了自动判分
        if (!question.hasAnswer) return selfEvaluationOrRequired(response, noAnswer = true)

        // Because this when is an expression, it must cover every QuestionType, so a new type
        // needs a branch here.
        return when (question.type) {
            QuestionType.SINGLE_CHOICE -> judgeSingleKey(question, response, JudgeMode.SINGLE_EXACT)
            QuestionType.TRUE_FALSE -> judgeSingleKey(question, response, JudgeMode.TRUE_FALSE_EXACT)
            QuestionType.MULTIPLE_CHOICE -> judgeMultipleChoice(question, response)
            QuestionType.FILL_BLANK -> judgeFillBlank(question, response, config)
            QuestionType.SHORT_ANSWER -> selfEvaluationOrRequired(response, noAnswer = false)
        }
    }

    /** 主观/无法自动判分：有自评记自评结果，否则要求自评 */
    private fun selfEvaluationOrRequired(response: UserResponse, noAnswer: Boolean): JudgeOutcome {
        // A present self-evaluation is passed through as the verdict, and noAnswer is copied
        // unchanged from the caller.
        val self = response.selfEvaluation
        return if (self != null) JudgeOutcome.SelfEvaluated(self, noAnswer)
        else JudgeOutcome.SelfEvaluationRequired(noAnswer)
    }

    private fun judgeSingleKey(
        question: QuestionSnapshot,
        response: UserResponse,
        mode: JudgeMode,
    ): JudgeOutcome {
        // key 数量不为 1 视为格式异常 → 降级自评，绝不误判
        if (question.correctOptionKeys.size != 1) {
            // noAnswer is true here even though hasAnswer was true, because a key list of the
            // wrong size is treated as unusable.
            return selfEvaluationOrRequired(response, noAnswer = true)
        }
        val selected = response.selectedOptionKeys
        // With correct key {"B"}, a selection of {"B"} is Correct, while {"A","B"} or an empty
        // selection is Incorrect.
        return if (selected.size == 1 && selected == question.correctOptionKeys) {
            JudgeOutcome.Correct(mode)
        } else {
            JudgeOutcome.Incorrect(mode)
        }
    }

    private fun judgeMultipleChoice(question: QuestionSnapshot, response: UserResponse): JudgeOutcome {
        val correct = question.correctOptionKeys
        // 无 key → 保守降级自评
        if (correct.isEmpty()) return selfEvaluationOrRequired(response, noAnswer = true)
        val selected = response.selectedOptionKeys
        // The whole selection must equal the key, with no partial credit: a key of {A,C} with a
        // selection of {A} is Incorrect.
        return if (selected == correct) JudgeOutcome.Correct(JudgeMode.MULTI_EXACT)
        else JudgeOutcome.Incorrect(JudgeMode.MULTI_EXACT)
    }

    private fun judgeFillBlank(
        question: QuestionSnapshot,
        response: UserResponse,
        config: JudgeConfig,
    ): JudgeOutcome {
        // 数量不匹配 / 任一空白无可接受答案 → 保守降级。
        val acceptable = question.acceptableAnswers.map { list ->
            list.map { TextNormalizer.normalize(it) }.filter { it.isNotEmpty() }
        }
        val blanks = response.blankAnswers
        // Scoring stops if there are no blanks, the blank count differs from the answer count, or
        // a blank has no non-empty normalized answer; a given self-evaluation then counts.
        if (acceptable.isEmpty() || acceptable.size != blanks.size || acceptable.any { it.isEmpty() }) {
            // Unlike selfEvaluationOrRequired, this path returns Unscored instead of
            // SelfEvaluationRequired when no self-evaluation is given.
            return if (response.selfEvaluation != null) {
                JudgeOutcome.SelfEvaluated(response.selfEvaluation, noAnswer = true)
            } else {
                JudgeOutcome.Unscored(noAnswer = true)
            }
        }

        val fuzzyIndexes = mutableListOf<Int>()
        val blankCorrect = mutableListOf<Boolean>()
        var allCorrect = true
        // Blanks are matched to acceptable lists by position, so blank i is checked only against
        // acceptable[i].
        for (i in blanks.indices) {
            val user = TextNormalizer.normalize(blanks[i])
            val options = acceptable[i]
            // Exact matches skip the fuzzy check, so a blank that matches exactly is never
            // recorded in fuzzyIndexes.
            if (user in options) {
                blankCorrect.add(true)
                continue
            }
            if (isFuzzyBlankCorrect(user, options, config)) {
                blankCorrect.add(true)
                fuzzyIndexes.add(i)
            } else {
                blankCorrect.add(false)
                allCorrect = false
            }
        }
        // One fuzzy hit switches the mode to BLANK_FUZZY, even when the overall result is
        // Incorrect.
        val mode = if (fuzzyIndexes.isEmpty()) JudgeMode.BLANK_EXACT else JudgeMode.BLANK_FUZZY
        return if (allCorrect) {
            // Say the first blank matches exactly and the second only fuzzily: the result is
            // Correct(BLANK_FUZZY, [1]). blankCorrect is left out because every entry would be
            // true.
            JudgeOutcome.Correct(mode, fuzzyBlankIndexes = fuzzyIndexes.toList())
        } else {
            JudgeOutcome.Incorrect(
                mode,
                fuzzyBlankIndexes = fuzzyIndexes.toList(),
                blankCorrect = blankCorrect.toList(),
            )
        }
    }

    private fun isFuzzyBlankCorrect(
        userAnswer: String,
        acceptable: List<String>,
        config: JudgeConfig,
    ): Boolean {
        // If fuzzy matching is off, only exact matches count.
        if (!config.fuzzyEnabled) return false
        // An empty or one-character normalized answer never matches fuzzily.
        if (userAnswer.length < MIN_FUZZY_LENGTH) return false
        // With the default threshold of 0.85, a candidate scoring 0.9 is accepted and one scoring
        // 0.8 is not; the threshold itself counts as a match.
        return acceptable.any { candidate ->
            // 候选过短不参与模糊（如 "數"），精确匹配已在外层处理
            candidate.length >= MIN_FUZZY_LENGTH &&
                TextSimilarity.similarity(userAnswer, candidate) >= config.similarityThreshold
        }
    }
}
