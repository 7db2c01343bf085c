package com.welvarix.feature.library

/**
 * The defaults give the idle state, with nothing running, no bank id and no error.
 */
private data class CreateBankState(
    val creating: Boolean = false,
    val importing: Boolean = false,
    val createdBankId: String? = null,
    val error: String? = null,
)
