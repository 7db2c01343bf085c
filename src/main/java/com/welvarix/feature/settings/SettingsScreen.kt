/*
 * Builds the settings screen: a route that connects theme choice, backup export and backup restore
 * to the system file pickers, and a stateless screen that draws the sections and a theme picker.
 * SettingsRoute owns the ViewModel, the status message and the backup text waiting for
 * confirmation, and passes plain values and callbacks down to SettingsScreen. Export goes from a
 * tap, through the create-document picker, to exportBackupTo. Restore goes through the
 * open-document picker to importBackupFrom, whose callback stores the text, and then through a
 * confirm dialog to confirmRestore. Each of the three helpers reports back by setting the message
 * shown in a dismissible card.
 */
package com.welvarix.feature.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsButtonStyle
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsDialog
import com.welvarix.core.designsystem.DsDivider
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsIcons
import com.welvarix.core.designsystem.DsListRow
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSectionHeader
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextButton
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.domain.usecase.ExportBackupUseCase
import com.welvarix.core.domain.usecase.ObserveThemeUseCase
import com.welvarix.core.domain.usecase.RestoreBackupUseCase
import com.welvarix.core.domain.usecase.SetThemeUseCase
import com.welvarix.core.model.ThemeMode
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Stateful entry point for the screen. It turns picker results and dialog choices into coroutine
 * calls and keeps SettingsScreen free of use cases, Context and launchers.
 */
@Composable
fun SettingsRoute(
    observeTheme: ObserveThemeUseCase,
    setTheme: SetThemeUseCase,
    exportBackup: ExportBackupUseCase,
    restoreBackup: RestoreBackupUseCase,
    appVersion: String,
    onOpenAbout: () -> Unit
) {
    // The initializer runs only when no SettingsViewModel exists yet for the current
    // ViewModelStoreOwner. After that the stored instance is returned, so use case instances
    // passed in on later recompositions never reach it.
    val viewModel: SettingsViewModel = viewModel(factory = viewModelFactory {
        initializer { SettingsViewModel(observeTheme, setTheme) }
    })
    // Collects the theme state only while the lifecycle is at least STARTED, and recomposes when
    // the mode changes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Held with remember rather than rememberSaveable, so a pending message is lost if the
    // composition is rebuilt, for example when the activity is recreated.
    var message by remember { mutableStateOf<String?>(null) }
    // Non-null exactly while a read backup waits for the user's decision. Its presence alone
    // drives the confirm dialog further down, and clearing it closes the dialog.
    var pendingRestoreJson by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    // Coroutines started here are cancelled when SettingsRoute leaves the composition, so an
    // export or restore still running at that point is stopped.
    val scope = rememberCoroutineScope()
    // The launcher's input is the suggested file name. The callback gets a null Uri when the user
    // backs out of the picker, and in that case nothing is written and no message appears.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri != null) {
            // The lambda assigns whatever text exportBackupTo reports to message, which makes the
            // card appear in SettingsScreen.
            scope.launch { exportBackupTo(exportBackup, context, uri) { message = it } }
        }
    }
    // OpenDocument takes an array of MIME types and returns the chosen Uri, or null on cancel.
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) {
            // Two callbacks are passed in. The first stores the read text as pendingRestoreJson,
            // which opens the confirm dialog. The second sets the status message. Nothing is
            // restored at this step.
            scope.launch { importBackupFrom(context, uri, { pendingRestoreJson = it }) { message = it } }
        }
    }
    // Every callback passed here only changes local state or starts a launcher, so SettingsScreen
    // never runs suspending work itself.
    SettingsScreen(
        state = state,
        appVersion = appVersion,
        message = message,
        onDismissMessage = { message = null },
        onThemeSelected = viewModel::selectTheme,
        onOpenAbout = onOpenAbout,
        onExport = {
            exportLauncher.launch(
                "题匣备份-${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmm"))}.json"
            )
        },
        onRestore = { restoreLauncher.launch(arrayOf("application/json", "text/plain")) }
    )
    // The dialog exists only while pendingRestoreJson is non-null. json is captured here so the
    // confirm handler still has the text after the state is cleared.
    pendingRestoreJson?.let { json ->
        DsDialog(true, title = "恢复备份", onDismiss = { pendingRestoreJson = null }) {
            // Warns that restoring replaces the current banks, questions and answer history, and
            // suggests exporting first.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                DsText(
                    "恢复会覆盖当前题库、题目和答题记录。建议先导出当前备份。",
                    style = DsTextStyle.BodySmall,
                    color = DsTheme.colors.danger
                )
                DsText("确认继续？", style = DsTextStyle.Caption)
                // Both buttons take weight 1f, so they split the row width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Cancelling drops the pending text and does not run confirmRestore.
                    DsButton(
                        "取消",
                        { pendingRestoreJson = null },
                        Modifier.weight(1f),
                        style = DsButtonStyle.Secondary
                    )
                    DsButton(
                        "恢复",
                        {
                            // Cleared before the launch so the dialog is gone on the next frame
                            // and cannot start a second restore. The launch uses the captured
                            // json, not this state.
                            pendingRestoreJson = null
                            scope.launch { confirmRestore(restoreBackup, json) { message = it } }
                        },
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Stateless rendering of the settings list. The only state it holds is whether the theme picker is
 * open, and every other change goes out through its callbacks.
 */
@Composable
private fun SettingsScreen(
    state: SettingsUiState,
    appVersion: String,
    message: String?,
    onDismissMessage: () -> Unit,
    onThemeSelected: (ThemeMode) -> Unit,
    onOpenAbout: () -> Unit,
    onExport: () -> Unit,
    onRestore: () -> Unit
) {
    // Kept local because nothing outside this screen needs to know whether the picker is open.
    var showThemeDialog by remember { mutableStateOf(false) }
    // The scaffold's top padding goes into contentPadding, so the first item starts below the top
    // bar while scrolled items can pass under it. The bottom padding is applied as an outer
    // modifier instead, so the list ends above the bottom inset. With a top padding of 56.dp, the
    // list content starts at 66.dp.
    DsScaffold(topBar = settingsTopBar) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = padding.calculateBottomPadding()),
            contentPadding = PaddingValues(
                start = DsSpacing.screen,
                top = padding.calculateTopPadding() + 10.dp,
                end = DsSpacing.screen,
                bottom = 24.dp
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A leading 4.dp spacer, which also gets the 12.dp item gap after it, before the first
            // real item.
            item { Spacer(Modifier.height(4.dp)) }
            // The card is added only when a message exists. Tapping it calls onDismissMessage,
            // which sets message back to null in the route and removes the item.
            if (message != null) {
                item {
                    DsCard(onClick = onDismissMessage) {
                        DsText(
                            message,
                            modifier = Modifier.padding(16.dp),
                            style = DsTextStyle.Caption,
                            color = DsTheme.colors.primary
                        )
                    }
                }
            }
            item { DsSectionHeader(title = "外观") }
            item {
                DsCard {
                    Column {
                        // The subtitle shows the current mode's label. Tapping opens the picker
                        // dialog rather than changing the theme directly.
                        DsListRow(
                            title = "外观",
                            subtitle = themeLabel(state.themeMode),
                            leading = {
                                DsIcon(
                                    icon = DsIcons.Theme,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = DsTheme.colors.primary
                                )
                            },
                            trailing = {
                                DsIcon(
                                    icon = DsIcons.ChevronForward,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = DsTheme.colors.onSurfaceVariant
                                )
                            },
                            onClick = { showThemeDialog = true }
                        )
                        DsDivider()
                        // This row has no onClick, and its tag always reads enabled, so it is
                        // display only.
                        DsListRow(
                            title = "全面屏手势提示线",
                            subtitle = "内容避让底部手势区，栏背景透明并跟随深浅色",
                            leading = {
                                DsIcon(
                                    icon = DsIcons.Home,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = DsTheme.colors.primary
                                )
                            },
                            trailing = {
                                DsTag(text = "已启用", tone = DsTagTone.Primary)
                            }
                        )
                    }
                }
            }
            item { DsSectionHeader(title = "备份") }
            item {
                DsCard {
                    Column {
                        // Only starts the create-document picker. The actual write happens after a
                        // Uri comes back to the route.
                        DsListRow(
                            title = "导出 JSON 备份",
                            subtitle = "题库、题目、答题记录；文件写入你选择的位置",
                            leading = {
                                DsIcon(
                                    icon = DsIcons.File,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = DsTheme.colors.primary
                                )
                            },
                            trailing = {
                                DsIcon(
                                    icon = DsIcons.ChevronForward,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = DsTheme.colors.onSurfaceVariant
                                )
                            },
                            onClick = onExport
                        )
                        DsDivider()
                        // Only starts the open-document picker. Data is overwritten only after the
                        // confirm dialog in the route.
                        DsListRow(
                            title = "恢复 JSON 备份",
                            subtitle = "会覆盖当前本地数据，恢复前请先导出",
                            leading = {
                                DsIcon(
                                    icon = DsIcons.Import,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = DsTheme.colors.primary
                                )
                            },
                            trailing = {
                                DsIcon(
                                    icon = DsIcons.ChevronForward,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = DsTheme.colors.onSurfaceVariant
                                )
                            },
                            onClick = onRestore
                        )
                    }
                }
            }
            item { DsSectionHeader(title = "关于") }
            item {
                // The whole card is one click target that calls onOpenAbout.
                DsCard(onClick = onOpenAbout) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            DsText("题匣", style = DsTextStyle.Subtitle)
                            Spacer(Modifier.width(8.dp))
                            // Shows appVersion with a v prefix. The caption below repeats it
                            // without the prefix.
                            DsTag(text = "v$appVersion", tone = DsTagTone.Primary)
                            // The weighted spacer takes the remaining width and pushes the chevron
                            // to the row's end.
                            Spacer(Modifier.weight(1f))
                            // The only icon on the screen with a contentDescription, because it
                            // marks the card as opening the changelog.
                            DsIcon(
                                icon = DsIcons.ChevronForward,
                                contentDescription = "查看更新日志",
                                modifier = Modifier.size(18.dp),
                                tint = DsTheme.colors.onSurfaceVariant
                            )
                        }
                        Spacer(Modifier.height(6.dp))
                        DsText(
                            "版本 $appVersion · 本地离线题库",
                            style = DsTextStyle.Caption,
                            color = DsTheme.colors.onSurfaceVariant
                        )
                        Spacer(Modifier.height(10.dp))
                        DsText(
                            "查看完整更新日志、版本说明与隐私说明。",
                            style = DsTextStyle.Footnote,
                            color = DsTheme.colors.onSurfaceVariant
                        )
                    }
                }
            }
            item { Spacer(Modifier.height(8.dp)) }
        }

        // Drawn inside the scaffold content but outside the LazyColumn. It is shown by adding it
        // to the composition and hidden by removing it, so visible stays true.
        if (showThemeDialog) {
            DsDialog(
                visible = true,
                title = "外观",
                onDismiss = { showThemeDialog = false }
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each option first reports its mode and then closes the picker, so the picker
                    // is never left open after a selection. The selected flag compares against the
                    // collected state, so it changes only once the ViewModel emits the new mode.
                    ThemeRow(
                        title = "跟随系统",
                        subtitle = "跟随 HyperOS 深色模式",
                        selected = state.themeMode == ThemeMode.SYSTEM,
                        onClick = {
                            onThemeSelected(ThemeMode.SYSTEM)
                            showThemeDialog = false
                        }
                    )
                    DsDivider()
                    ThemeRow(
                        title = "浅色",
                        subtitle = "始终使用浅色外观",
                        selected = state.themeMode == ThemeMode.LIGHT,
                        onClick = {
                            onThemeSelected(ThemeMode.LIGHT)
                            showThemeDialog = false
                        }
                    )
                    DsDivider()
                    ThemeRow(
                        title = "深色",
                        subtitle = "始终使用深色外观",
                        selected = state.themeMode == ThemeMode.DARK,
                        onClick = {
                            onThemeSelected(ThemeMode.DARK)
                            showThemeDialog = false
                        }
                    )
                    Spacer(Modifier.height(6.dp))
                    // Closes the picker without calling onThemeSelected, so the mode stays as it
                    // was.
                    DsTextButton(
                        text = "取消",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { showThemeDialog = false }
                    )
                }
            }
        }
    }
}

/**
 * One option in the theme picker. Both the tag text and its tone switch on selected, which marks
 * the current mode as current and the others as selectable.
 */
@Composable
private fun ThemeRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    DsListRow(
        title = title,
        subtitle = subtitle,
        onClick = onClick,
        trailing = {
            DsTag(
                text = if (selected) "当前" else "选择",
                tone = if (selected) DsTagTone.Primary else DsTagTone.Neutral
            )
        }
    )
}

/**
 * An expression when with no else branch compiles only if it covers every ThemeMode. Adding a mode
 * therefore forces a new label here and, by hand, a new ThemeRow in the picker.
 */
private fun themeLabel(mode: ThemeMode): String = when (mode) {
    ThemeMode.SYSTEM -> "跟随系统"
    ThemeMode.LIGHT -> "浅色"
    ThemeMode.DARK -> "深色"
}
