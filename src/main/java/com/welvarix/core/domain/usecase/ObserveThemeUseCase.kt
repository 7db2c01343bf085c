/*
 * Returns ThemeRepository's Flow of ThemeMode as is; non-suspend, so it can be called outside a
 * coroutine.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.ThemeRepository
import com.welvarix.core.model.ThemeMode
import kotlinx.coroutines.flow.Flow

class ObserveThemeUseCase(private val repository: ThemeRepository) {
    operator fun invoke(): Flow<ThemeMode> = repository.observeThemeMode()
}
