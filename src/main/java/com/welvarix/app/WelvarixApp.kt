/*
 * Builds the app's whole navigation shell: a few saveable values decide which single screen is
 * showing, and tapping or pressing back just changes those values. Each frame the values are
 * turned into an AppScreen by a fixed order, practice over review over bank over About over the
 * current tab. AnimatedContent then draws that screen and chooses its animation by comparing
 * depths. The system back handler clears the values in that same order. The bottom navigation bar
 * appears only while a tab is showing.
 */
package com.welvarix.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvarix.core.designsystem.DsBackdropScope
import com.welvarix.core.designsystem.DsMotion
import com.welvarix.core.designsystem.DsNavItem
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.liquid.DsLiquidGlassNavigationBar
import com.welvarix.feature.home.HomeRoute
import com.welvarix.feature.library.LibraryRoute
import com.welvarix.feature.library.ReviewRoute
import com.welvarix.feature.library.BankDetailRoute
import com.welvarix.feature.practice.PracticeRoute
import com.welvarix.feature.settings.AboutRoute
import com.welvarix.feature.settings.SettingsRoute
import com.welvarix.feature.stats.StatsRoute

@Composable
fun WelvarixApp(container: AppContainer) {
    // Navigation state kept as plain strings/ids so rememberSaveable keeps it across recreation.
    var currentTabName by rememberSaveable { mutableStateOf("Home") }
    // When non-null, the bank detail screen covers the current tab. Clearing it returns to the
    // tab, which is unchanged.
    var selectedBankId by rememberSaveable { mutableStateOf<String?>(null) }
    var practiceBankId by rememberSaveable { mutableStateOf<String?>(null) }
    // This string reaches PracticeRoute as is. The only values written here are "SEQUENTIAL" and
    // "WRONG".
    var practiceModeName by rememberSaveable { mutableStateOf("SEQUENTIAL") }
    var reviewBankId by rememberSaveable { mutableStateOf<String?>(null) }
    var showAbout by rememberSaveable { mutableStateOf(false) }
    // valueOf throws on a saved name with no matching AppTab entry, so runCatching falls back to
    // Home instead of crashing.
    val currentTab = runCatching { AppTab.valueOf(currentTabName) }.getOrDefault(AppTab.Home)

    // System back steps up through the screen hierarchy before leaving the app.
    val backEnabled = practiceBankId != null || reviewBankId != null || selectedBankId != null || showAbout || currentTab != AppTab.Home
    // While disabled, back goes to the system's default handling, such as leaving the activity
    // from the Home tab.
    BackHandler(enabled = backEnabled) {
        when {
            // Opening practice from a bank leaves selectedBankId set, so the first back press
            // clears practice and shows the bank again.
            practiceBankId != null -> practiceBankId = null
            reviewBankId != null -> reviewBankId = null
            selectedBankId != null -> selectedBankId = null
            showAbout -> showAbout = false
            else -> currentTabName = "Home"
        }
    }

    // The order of these branches matches the back handler above, so back always undoes the screen
    // now on top. The !! is needed because delegated locals are not smart-cast after a null check.
    val screen: AppScreen = when {
        practiceBankId != null -> AppScreen.Practice(practiceBankId!!, practiceModeName)
        reviewBankId != null -> AppScreen.Review(reviewBankId!!)
        selectedBankId != null -> AppScreen.Bank(selectedBankId!!)
        showAbout -> AppScreen.About
        else -> AppScreen.Tab(currentTab)
    }

    // The content and the navigation bar share this Box so the bar can be aligned over the bottom
    // of the screen.
    Box(Modifier.fillMaxSize().background(DsTheme.colors.background)) {
        // The animation depends on depth, not on screen type. A positive delta means the new
        // screen is deeper and slides in from the right. A negative delta slides the old screen
        // out to the right while the new one fades in under it.
        AnimatedContent(
            targetState = screen,
            transitionSpec = {
                val depthDelta = targetState.depth - initialState.depth
                when {
                    // Equal depth, such as switching between two tabs, gives a plain cross-fade:
                    // 180 ms in and 140 ms out.
                    depthDelta == 0 -> fadeIn(tween(180, easing = DsMotion.enterEase)) togetherWith
                        fadeOut(tween(140, easing = DsMotion.exitEase))

                    // The slide offset lambda returns the full width, so the new screen starts
                    // just off the right edge.
                    depthDelta > 0 -> (
                        slideInHorizontally(DsMotion.enterSpring()) { it } +
                            fadeIn(tween(160, easing = DsMotion.enterEase))
                        ) togetherWith fadeOut(tween(120, easing = DsMotion.exitEase))

                    else -> fadeIn(tween(120, easing = DsMotion.enterEase)) togetherWith (
                        slideOutHorizontally(DsMotion.exitSpring()) { it } +
                            fadeOut(tween(160, easing = DsMotion.exitEase))
                        )
                }
            },
            label = "welvarix-screen",
            modifier = Modifier.fillMaxSize(),
        ) { target ->
            DsBackdropScope(enabled = target == screen) {
                // DsBackdropScope above is enabled only when the target equals the current screen.
                // A screen that is still animating out has it disabled.
                when (target) {
                    is AppScreen.Practice -> key(target.bankId, target.mode) {
                        // The key covers both bank and mode, so switching from sequential to
                        // wrong-answer practice rebuilds this screen's state instead of reusing
                        // the old one.
                        PracticeRoute(
                            bankId = target.bankId,
                            mode = target.mode,
                            getQuestions = container.getPracticeQuestions,
                            recordAttempt = container.recordAttempt,
                            getStats = container.getPracticeStats,
                            onBack = { practiceBankId = null },
                        )
                    }

                    is AppScreen.Review -> key(target.bankId) {
                        // Review loads questions through the same use case as practice but edits
                        // and confirms them instead of recording attempts.
                        ReviewRoute(
                            bankId = target.bankId,
                            getQuestions = container.getPracticeQuestions,
                            updateQuestion = container.updateQuestion,
                            confirmQuestion = container.confirmQuestion,
                            confirmAll = container.confirmAllQuestions,
                            onBack = { reviewBankId = null },
                        )
                    }

                    is AppScreen.Bank -> key(target.bankId) {
                        // onStartWrongPractice opens Practice in WRONG mode, not the Review screen.
                        // onStartReview opens Review. The mode is set in the same callback, so it
                        // matches the bank being opened.
                        BankDetailRoute(
                            getBankDetail = container.getBankDetail,
                            getMistakes = container.getMistakes,
                            bankId = target.bankId,
                            onBack = { selectedBankId = null },
                            onStartPractice = { practiceModeName = "SEQUENTIAL"; practiceBankId = target.bankId },
                            onStartWrongPractice = { practiceModeName = "WRONG"; practiceBankId = target.bankId },
                            onStartReview = { reviewBankId = target.bankId },
                        )
                    }

                    // About has no key because it holds no id. Its back action only clears
                    // showAbout, which returns to Settings.
                    AppScreen.About -> AboutRoute(
                        appVersion = BuildConfig.VERSION_NAME,
                        observeChannel = container.observeUpdateChannel,
                        setChannel = container.setUpdateChannel,
                        checkUpdate = container.checkUpdate,
                        onBack = { showAbout = false },
                    )

                    is AppScreen.Tab -> when (target.tab) {
                        // onOpenBank sets selectedBankId, and the Bank branch outranks the tab
                        // when the screen is chosen. The bank therefore covers Home, and back
                        // returns to Home.
                        AppTab.Home -> HomeRoute(
                            observeBanks = container.observeBanks,
                            onOpenLibrary = { currentTabName = "Library" },
                            onOpenBank = { selectedBankId = it },
                        )

                        // Library watches the same bank stream as Home, so a bank created or
                        // imported here also shows there.
                        AppTab.Library -> LibraryRoute(
                            observeBanks = container.observeBanks,
                            createBank = container.createBank,
                            importQuestions = container.importQuestions,
                            onOpenBank = { selectedBankId = it },
                        )

                        // Stats only observes data and has no navigation callbacks.
                        AppTab.Stats -> StatsRoute(container.observeStats)

                        // onOpenAbout keeps currentTabName as Settings, so closing About lands
                        // back on Settings.
                        AppTab.Settings -> SettingsRoute(
                            observeTheme = container.observeTheme,
                            setTheme = container.setTheme,
                            exportBackup = container.exportBackup,
                            restoreBackup = container.restoreBackup,
                            appVersion = BuildConfig.VERSION_NAME,
                            onOpenAbout = { showAbout = true },
                        )
                    }
                }
            }
        }

        // The bar rises from half its own height below while fading in.
        val entrance = fadeIn(tween(180, easing = DsMotion.enterEase)) +
            slideInVertically(DsMotion.enterSpring()) { it / 2 }
        // Exit mirrors the entrance, dropping by half its height while fading out.
        val exit = fadeOut(tween(120, easing = DsMotion.exitEase)) +
            slideOutVertically(DsMotion.exitSpring()) { it / 2 }
        // The bar hides on every pushed screen (bank, review, practice and About), so those
        // screens get the full height.
        AnimatedVisibility(
            visible = screen is AppScreen.Tab,
            enter = entrance,
            exit = exit,
            modifier = Modifier.align(Alignment.BottomCenter),
        ) {
            // Both the item list and the selected index come from AppTab.entries, so the index
            // positions line up. The selection is stored by name so it stays a saveable string.
            DsLiquidGlassNavigationBar(
                items = AppTab.entries.map { DsNavItem(label = it.label, icon = it.icon) },
                selectedIndex = currentTab.ordinal,
                onSelected = { currentTabName = AppTab.entries[it].name },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
