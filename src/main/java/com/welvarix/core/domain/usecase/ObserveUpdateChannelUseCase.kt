/*
 * Returns UpdateRepository's Flow of UpdateChannel unchanged; callers collect it to follow channel
 * changes.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.UpdateRepository
import com.welvarix.core.model.UpdateChannel
import kotlinx.coroutines.flow.Flow

class ObserveUpdateChannelUseCase(private val repository: UpdateRepository) {
    operator fun invoke(): Flow<UpdateChannel> = repository.observeChannel()
}
