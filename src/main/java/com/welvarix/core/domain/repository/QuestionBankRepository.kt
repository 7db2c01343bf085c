/*
 * Storage contract for question banks, their questions, practice attempts and backups, which the
 * question-bank usecase classes each call one method of. Changing library data is read as Flows,
 * while single lookups and writes are suspend calls.
 */
package com.welvarix.core.domain.repository

import com.welvarix.core.model.AttemptRecord
import com.welvarix.core.model.BankDetail
import com.welvarix.core.model.BankSummary
import com.welvarix.core.model.ImportedQuestion
import com.welvarix.core.model.LibraryStats
import com.welvarix.core.model.MistakeSummary
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.PracticeStats
import com.welvarix.core.model.QuestionEdit
import kotlinx.coroutines.flow.Flow

interface QuestionBankRepository {
    fun observeBanks(): Flow<List<BankSummary>>
    fun observeStats(): Flow<LibraryStats>
    /**
     * The result is nullable, so callers going through GetBankDetailUseCase must handle a missing
     * detail.
     */
    suspend fun getBankDetail(bankId: String): BankDetail?
    suspend fun getPracticeQuestions(bankId: String, mode: String): List<PracticeQuestion>
    suspend fun getMistakes(bankId: String): List<MistakeSummary>
    suspend fun getPracticeStats(bankId: String): PracticeStats
    suspend fun createBank(name: String, description: String): String
    /**
     * ImportQuestionsUseCase trims bankName before calling this but passes sourceLabel and
     * questions unchanged.
     */
    suspend fun importQuestions(bankName: String, sourceLabel: String, questions: List<ImportedQuestion>): String
    suspend fun toggleBookmark(questionId: String): Boolean
    suspend fun confirmQuestion(questionId: String): Boolean
    suspend fun confirmAll(bankId: String): Int
    suspend fun updateQuestion(edit: QuestionEdit): Boolean
    suspend fun recordAttempt(attempt: AttemptRecord): Boolean
    suspend fun exportBackup(): String
    suspend fun restoreBackup(json: String): Boolean
    suspend fun seedIfEmpty()
}
