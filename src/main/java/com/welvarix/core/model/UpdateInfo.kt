package com.welvarix.core.model

/**
 * An available app update.
 */
data class UpdateInfo(
    val version: String,
    val tag: String,
    val prerelease: Boolean,
    val notes: String,
    val releaseUrl: String,
    val downloadUrl: String,
)
