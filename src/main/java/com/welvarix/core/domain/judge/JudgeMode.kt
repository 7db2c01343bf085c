package com.welvarix.core.domain.judge

/**
 * 判分模式。
 */
enum class JudgeMode {
    /** single_choice 的单 key 精确匹配 */
    SINGLE_EXACT,

    /** true_false 的单 key 精确匹配 */
    TRUE_FALSE_EXACT,

    /** multiple_choice 的集合完全相等自动判分 */
    MULTI_EXACT,

    /** fill_blank 的规范化精确匹配（含有序对齐） */
    BLANK_EXACT,

    /** fill_blank 的模糊匹配命中（有限严格度） */
    BLANK_FUZZY,

    /** 由用户自评 */
    SELF,

    /** 用户跳过 */
    SKIPPED,

    /** 无可记录的对错结果 */
    NONE,
}
