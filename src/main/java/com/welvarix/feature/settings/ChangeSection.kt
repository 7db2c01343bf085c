package com.welvarix.feature.settings

/** 某一版本的更新内容分组。 */
internal data class ChangeSection(val version: String, val items: List<ChangeItem>)
