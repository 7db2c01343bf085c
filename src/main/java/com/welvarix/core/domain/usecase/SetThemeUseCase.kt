/*
 * Writes the chosen ThemeMode through ThemeRepository.setThemeMode; as a suspend call it must run
 * in a coroutine.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.ThemeRepository
import com.welvarix.core.model.ThemeMode

class SetThemeUseCase(private val repository: ThemeRepository) {
    suspend operator fun invoke(mode: ThemeMode) = repository.setThemeMode(mode)
}
