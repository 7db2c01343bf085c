/*
 * Holds the result of one JudgeEngine.judge call. Correct and Incorrect carry a JudgeMode, and
 * every other variant carries a noAnswer flag. JudgeEngine also sets noAnswer when answer keys are
 * malformed, not only when the question has none.
 */
package com.welvarix.core.domain.judge

/**
 * 判分结果。区分"客观自动判分"、"自评"、"需自评 / 无法自动判分"与"跳过"。
 */
sealed interface JudgeOutcome {

    /**
     * fuzzyBlankIndexes is filled only for fill-blank results.
     */
    data class Correct(
        val mode: JudgeMode,
        /** 模糊匹配命中的空位下标 */
        val fuzzyBlankIndexes: List<Int> = emptyList(),
    ) : JudgeOutcome

    /**
     * blankCorrect holds one entry per blank, in order, for fill-blank results, and is empty for
     * choice questions.
     */
    data class Incorrect(
        val mode: JudgeMode,
        val fuzzyBlankIndexes: List<Int> = emptyList(),
        /** fill_blank 逐空对错 */
        val blankCorrect: List<Boolean> = emptyList(),
    ) : JudgeOutcome

    /** 用户已自评（无答案 / 主观题） */
    data class SelfEvaluated(val isCorrect: Boolean, val noAnswer: Boolean) : JudgeOutcome

    /** 需要用户自评但未提供 */
    data class SelfEvaluationRequired(val noAnswer: Boolean) : JudgeOutcome

    /** 用户跳过 */
    data class Skipped(val noAnswer: Boolean) : JudgeOutcome

    /** 无法自动判分且未自评（例如 fill_blank 答案数量不匹配） */
    data class Unscored(val noAnswer: Boolean) : JudgeOutcome
}
