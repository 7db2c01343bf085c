/*
 * Immutable state: selected update channel, whether a check runs, any found update and a message.
 */
package com.welvarix.feature.settings

import com.welvarix.core.model.UpdateChannel
import com.welvarix.core.model.UpdateInfo

data class AboutUiState(
    val channel: UpdateChannel = UpdateChannel.BETA,
    val checking: Boolean = false,
    val update: UpdateInfo? = null,
    val message: String? = null,
)
