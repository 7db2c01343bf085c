package com.welvarix.feature.settings

/** 单条更新内容。[tag] 为类型标签，[text] 为描述。 */
internal data class ChangeItem(val tag: String, val text: String)
