/*
 * Builds the app's data sources once and exposes them through use-case objects that callers invoke
 * directly. One SQLite-backed question bank repository serves every bank, practice, statistics and
 * backup use case. Two SharedPreferences repositories serve the theme and update-channel use
 * cases. Construction only wires objects together; no data is loaded until start() launches the
 * initial question bank load in the background.
 */
package com.welvarix.app

import android.content.Context
import com.welvarix.core.data.SharedPreferencesThemeRepository
import com.welvarix.core.data.SharedPreferencesUpdateRepository
import com.welvarix.core.data.SqliteQuestionBankRepository
import com.welvarix.core.data.WelvarixDatabaseHelper
import com.welvarix.core.domain.usecase.CheckUpdateUseCase
import com.welvarix.core.domain.usecase.ConfirmAllQuestionsUseCase
import com.welvarix.core.domain.usecase.ConfirmQuestionUseCase
import com.welvarix.core.domain.usecase.CreateBankUseCase
import com.welvarix.core.domain.usecase.ExportBackupUseCase
import com.welvarix.core.domain.usecase.GetBankDetailUseCase
import com.welvarix.core.domain.usecase.GetMistakesUseCase
import com.welvarix.core.domain.usecase.GetPracticeQuestionsUseCase
import com.welvarix.core.domain.usecase.GetPracticeStatsUseCase
import com.welvarix.core.domain.usecase.ImportQuestionsUseCase
import com.welvarix.core.domain.usecase.ObserveBanksUseCase
import com.welvarix.core.domain.usecase.ObserveStatsUseCase
import com.welvarix.core.domain.usecase.ObserveThemeUseCase
import com.welvarix.core.domain.usecase.ObserveUpdateChannelUseCase
import com.welvarix.core.domain.usecase.RecordAttemptUseCase
import com.welvarix.core.domain.usecase.RestoreBackupUseCase
import com.welvarix.core.domain.usecase.SeedSampleDataUseCase
import com.welvarix.core.domain.usecase.SetThemeUseCase
import com.welvarix.core.domain.usecase.SetUpdateChannelUseCase
import com.welvarix.core.domain.usecase.ToggleBookmarkUseCase
import com.welvarix.core.domain.usecase.UpdateQuestionUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The context is a plain constructor parameter, so the container itself keeps no reference to it
 * after the repositories and database helper are created.
 */
class AppContainer(
    context: Context,
    private val seedSampleData: Boolean,
) {
    /**
     * SupervisorJob keeps a failure in one launched child from cancelling the scope, and
     * Dispatchers.IO moves the database work off the calling thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val database = WelvarixDatabaseHelper(context)
    /**
     * A single instance is shared by every question-bank use case below, so they all read and
     * write through the same repository and database helper.
     */
    private val questionBankRepository = SqliteQuestionBankRepository(database)
    private val themeRepository = SharedPreferencesThemeRepository(context)
    private val updateRepository = SharedPreferencesUpdateRepository(context)

    /**
     * Each public property is created eagerly when the container is built, and each one captures
     * its repository at that moment.
     */
    val observeBanks = ObserveBanksUseCase(questionBankRepository)
    val observeStats = ObserveStatsUseCase(questionBankRepository)
    val getBankDetail = GetBankDetailUseCase(questionBankRepository)
    val createBank = CreateBankUseCase(questionBankRepository)
    val importQuestions = ImportQuestionsUseCase(questionBankRepository)
    val updateQuestion = UpdateQuestionUseCase(questionBankRepository)
    val confirmQuestion = ConfirmQuestionUseCase(questionBankRepository)
    val confirmAllQuestions = ConfirmAllQuestionsUseCase(questionBankRepository)
    val getPracticeQuestions = GetPracticeQuestionsUseCase(questionBankRepository)
    val recordAttempt = RecordAttemptUseCase(questionBankRepository)
    val getPracticeStats = GetPracticeStatsUseCase(questionBankRepository)
    val getMistakes = GetMistakesUseCase(questionBankRepository)
    val toggleBookmark = ToggleBookmarkUseCase(questionBankRepository)
    val exportBackup = ExportBackupUseCase(questionBankRepository)
    val restoreBackup = RestoreBackupUseCase(questionBankRepository)
    val seedSampleDataUseCase = SeedSampleDataUseCase(questionBankRepository)

    val observeTheme = ObserveThemeUseCase(themeRepository)
    val setTheme = SetThemeUseCase(themeRepository)

    val observeUpdateChannel = ObserveUpdateChannelUseCase(updateRepository)
    val setUpdateChannel = SetUpdateChannelUseCase(updateRepository)
    val checkUpdate = CheckUpdateUseCase(updateRepository)

    /**
     * Returns immediately because the load runs on appScope, so callers get no completion signal
     * or error from this call.
     */
    fun start() {
        appScope.launch {
            // Only one of the two loads runs: when seedSampleData is true, the seeding use case
            // takes the place of refresh() rather than running before it.
            if (seedSampleData) {
                seedSampleDataUseCase()
            } else {
                questionBankRepository.refresh()
            }
        }
    }
}
