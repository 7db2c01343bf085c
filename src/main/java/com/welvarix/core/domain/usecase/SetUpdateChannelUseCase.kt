/*
 * Stores the chosen UpdateChannel through UpdateRepository.setChannel; as a suspend call it needs
 * a coroutine.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.UpdateRepository
import com.welvarix.core.model.UpdateChannel

class SetUpdateChannelUseCase(private val repository: UpdateRepository) {
    suspend operator fun invoke(channel: UpdateChannel) = repository.setChannel(channel)
}
