package com.welvarix.core.model

/**
 * Which software-update channel the app follows.
 */
enum class UpdateChannel { BETA, STABLE }
