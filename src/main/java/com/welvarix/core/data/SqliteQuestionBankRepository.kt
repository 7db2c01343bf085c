/*
 * Wraps a database helper as the question-bank repository and runs every suspend call on the IO
 * dispatcher. It also keeps two state flows, one for bank summaries and one for library stats,
 * which collectors observe. Writes that can change banks or questions (create, import, edit,
 * confirm, restore, seed) call refresh afterwards to requery both flows. Reads, attempts,
 * bookmarks and export leave the flows untouched. Until the first refresh, the flows hold an empty
 * list and zeroed stats.
 */
package com.welvarix.core.data

import com.welvarix.core.domain.repository.QuestionBankRepository
import com.welvarix.core.model.AttemptRecord
import com.welvarix.core.model.BankDetail
import com.welvarix.core.model.BankSummary
import com.welvarix.core.model.ImportedQuestion
import com.welvarix.core.model.LibraryStats
import com.welvarix.core.model.MistakeSummary
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.PracticeStats
import com.welvarix.core.model.QuestionEdit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * SQLite-backed offline question-bank repository. Sample questions are only
 * seeded when the library is empty, while user imports and edits persist
 * across launches.
 */
class SqliteQuestionBankRepository(
    private val database: WelvarixDatabaseHelper,
) : QuestionBankRepository {

    /**
     * Starts empty so collectors get a value even before seedIfEmpty or any write has run refresh.
     */
    private val _banks = MutableStateFlow<List<BankSummary>>(emptyList())
    private val _stats = MutableStateFlow(emptyStats())

    /**
     * Exposes a read-only view, so only refresh changes what observers see; a StateFlow skips a
     * new value equal to the current one.
     */
    override fun observeBanks(): Flow<List<BankSummary>> = _banks.asStateFlow()
    override fun observeStats(): Flow<LibraryStats> = _stats.asStateFlow()

    override suspend fun getBankDetail(bankId: String): BankDetail? =
        withContext(Dispatchers.IO) { database.queryBankDetail(bankId) }

    override suspend fun createBank(name: String, description: String): String =
        withContext(Dispatchers.IO) {
            // The helper's return value passes through unchanged; also only adds the refresh as a
            // side step.
            database.createBank(name, description).also { refresh() }
        }

    override suspend fun importQuestions(
        bankName: String,
        sourceLabel: String,
        questions: List<ImportedQuestion>,
    ): String = withContext(Dispatchers.IO) {
        database.importQuestions(bankName, sourceLabel, questions).also { refresh() }
    }

    override suspend fun updateQuestion(edit: QuestionEdit): Boolean =
        withContext(Dispatchers.IO) { database.updateQuestion(edit).also { refresh() } }

    override suspend fun confirmQuestion(questionId: String): Boolean =
        withContext(Dispatchers.IO) { database.confirmQuestion(questionId).also { refresh() } }

    override suspend fun confirmAll(bankId: String): Int =
        withContext(Dispatchers.IO) { database.confirmAll(bankId).also { refresh() } }

    override suspend fun getPracticeQuestions(bankId: String, mode: String): List<PracticeQuestion> =
        withContext(Dispatchers.IO) { database.queryPracticeQuestions(bankId, mode) }

    /**
     * recordAttempt and toggleBookmark do not call refresh, so the observed banks and stats are
     * not requeried after them.
     */
    override suspend fun recordAttempt(attempt: AttemptRecord): Boolean =
        withContext(Dispatchers.IO) { database.recordAttempt(attempt) }

    override suspend fun getPracticeStats(bankId: String): PracticeStats =
        withContext(Dispatchers.IO) { database.queryPracticeStats(bankId) }

    override suspend fun getMistakes(bankId: String): List<MistakeSummary> =
        withContext(Dispatchers.IO) { database.queryMistakes(bankId) }

    override suspend fun toggleBookmark(questionId: String): Boolean =
        withContext(Dispatchers.IO) { database.toggleBookmark(questionId) }

    override suspend fun exportBackup(): String =
        withContext(Dispatchers.IO) { database.exportBackup() }

    override suspend fun restoreBackup(json: String): Boolean =
        withContext(Dispatchers.IO) { database.restoreBackup(json).also { refresh() } }

    /**
     * Seeding runs before refresh so the first published list already includes any sample data.
     */
    override suspend fun seedIfEmpty() = withContext(Dispatchers.IO) {
        database.seedSampleDataIfEmpty()
        refresh()
    }

    /**
     * Runs both queries on whatever thread calls it; the suspend methods call it inside the IO
     * context. The two values are set one after the other, so a collector can briefly see new
     * banks with old stats.
     */
    fun refresh() {
        _banks.value = database.queryBanks()
        _stats.value = database.queryStats()
    }

    private companion object {
        /**
         * Seven fields with all counts zero and an empty map, used only as the stats flow's
         * starting value.
         */
        fun emptyStats() = LibraryStats(0, 0, 0, 0, 0, 0, emptyMap())
    }
}
