/*
 * Storage contract for the update channel, read as a Flow and set by a suspend call, plus a
 * nullable update check.
 */
package com.welvarix.core.domain.repository

import com.welvarix.core.model.UpdateChannel
import com.welvarix.core.model.UpdateInfo
import kotlinx.coroutines.flow.Flow

interface UpdateRepository {
    fun observeChannel(): Flow<UpdateChannel>

    suspend fun setChannel(channel: UpdateChannel)

    suspend fun checkForUpdate(currentVersion: String): UpdateInfo?
}
