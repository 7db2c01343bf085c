/*
 * Returns observeBanks' Flow of BankSummary lists directly; being non-suspend, it can be called
 * outside a coroutine.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository
import com.welvarix.core.model.BankSummary
import kotlinx.coroutines.flow.Flow

class ObserveBanksUseCase(private val repository: QuestionBankRepository) {
    operator fun invoke(): Flow<List<BankSummary>> = repository.observeBanks()
}
