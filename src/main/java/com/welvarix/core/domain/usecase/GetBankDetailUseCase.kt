/*
 * Delegates a bank id to getBankDetail; the nullable BankDetail comes back unchanged.
 */
package com.welvarix.core.domain.usecase

import com.welvarix.core.domain.repository.QuestionBankRepository

class GetBankDetailUseCase(private val repository: QuestionBankRepository) {
    suspend operator fun invoke(bankId: String) = repository.getBankDetail(bankId)
}
