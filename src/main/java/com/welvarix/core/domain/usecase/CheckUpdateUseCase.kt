/*
 * Forwards the current version to UpdateRepository.checkForUpdate and returns its nullable
 * UpdateInfo unchanged.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.UpdateRepository
import com.welvarix.core.model.UpdateInfo

class CheckUpdateUseCase(private val repository: UpdateRepository) {
    suspend operator fun invoke(currentVersion: String): UpdateInfo? =
        repository.checkForUpdate(currentVersion)
}
