/*
 * Calls seedIfEmpty on the repository, taking no arguments and returning Unit.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class SeedSampleDataUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke() = repository.seedIfEmpty()
}
