/*
 * Renders the settings About page: app identity, update-channel choice, a manual update check, a
 * dismissible result message, the bundled changelog and a download-and-install dialog. AboutRoute
 * gets an AboutViewModel, collects its state and hands it with callbacks to the stateless
 * AboutScreen, so channel selection, checking, dismissing and clearing all go back through the
 * view model. AboutScreen reads CHANGELOG.md from assets once and groups it into version sections
 * with parseChangelog. The install flow keeps its progress and error in local Compose state
 * instead of the view model, resets them whenever the offered update's tag changes, and drives
 * UpdateInstaller from a coroutine bound to this composition.
 */
package com.welvarix.feature.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsComponents
import com.welvarix.core.designsystem.DsDialog
import com.welvarix.core.designsystem.DsDivider
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsIcon
import com.welvarix.core.designsystem.DsListRow
import com.welvarix.core.designsystem.DsProgress
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsSectionHeader
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextButton
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.designsystem.DsTopBar
import com.welvarix.core.domain.usecase.CheckUpdateUseCase
import com.welvarix.core.domain.usecase.ObserveUpdateChannelUseCase
import com.welvarix.core.domain.usecase.SetUpdateChannelUseCase
import com.welvarix.core.model.UpdateChannel
import com.welvarix.core.model.UpdateInfo
import kotlinx.coroutines.launch

@Composable
fun AboutRoute(
    appVersion: String,
    observeChannel: ObserveUpdateChannelUseCase,
    setChannel: SetUpdateChannelUseCase,
    checkUpdate: CheckUpdateUseCase,
    onBack: () -> Unit
) {
    // The factory runs only when no view model exists yet under the "about" key in the current
    // ViewModelStoreOwner, so use cases passed on later recompositions are not picked up by an
    // instance that already exists.
    val vm: AboutViewModel = viewModel(
        key = "about",
        factory = viewModelFactory {
            initializer { AboutViewModel(observeChannel, setChannel, checkUpdate) }
        }
    )
    // State is collected only while the lifecycle is at least STARTED; on return the latest value
    // is shown.
    val state by vm.state.collectAsStateWithLifecycle()
    // Only the check callback needs the running version, so it is wrapped in a lambda; the other
    // callbacks are forwarded as method references.
    AboutScreen(
        appVersion = appVersion,
        state = state,
        onBack = onBack,
        onSelectChannel = vm::selectChannel,
        onCheckUpdate = { vm.check(appVersion) },
        onDismissUpdate = vm::dismissUpdate,
        onClearMessage = vm::clearMessage
    )
}

@Composable
fun AboutScreen(
    appVersion: String,
    state: AboutUiState,
    onBack: () -> Unit,
    onSelectChannel: (UpdateChannel) -> Unit,
    onCheckUpdate: () -> Unit,
    onDismissUpdate: () -> Unit,
    onClearMessage: () -> Unit
) {
    val context = LocalContext.current
    // remember has no keys, so the asset is read once for as long as this screen stays composed;
    // any failure, such as a missing asset, yields an empty string, which parses to no sections
    // and shows the empty state below.
    val changelogText = remember {
        runCatching {
            context.assets.open("CHANGELOG.md").bufferedReader().use { it.readText() }
        }.getOrDefault("")
    }
    // changelogText never changes after the first read, so remembering the parse without a key is
    // enough.
    val sections = remember { parseChangelog(changelogText) }
    var showChannelDialog by remember { mutableStateOf(false) }
    // installing disables the update dialog's buttons and its dismissal, installProgress null
    // means indeterminate, and installError holds either the permission hint or the download
    // failure text.
    var installing by remember { mutableStateOf(false) }
    var installProgress by remember { mutableStateOf<Float?>(null) }
    var installError by remember { mutableStateOf<String?>(null) }
    // This scope is cancelled when AboutScreen leaves composition, which also cancels a download
    // launched from it.
    val scope = rememberCoroutineScope()

    // 关闭/换了弹窗时复位安装态，避免复用实例时进度残留。
    LaunchedEffect(state.update?.tag) {
        // Keyed on the tag, so a different update offered while the screen stays composed starts
        // clean, while the same tag being emitted again keeps the current install state.
        installing = false
        installProgress = null
        installError = null
    }

    // The top inset goes into contentPadding so items start below the bar but can scroll under it,
    // the bottom inset is outer padding, and the extra 120dp leaves room after the last item.
    DsScaffold(topBar = { DsTopBar("关于题匣", onBack = onBack) }) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(bottom = padding.calculateBottomPadding()),
            contentPadding = PaddingValues(
                start = DsSpacing.screen,
                end = DsSpacing.screen,
                top = padding.calculateTopPadding() + 10.dp,
                bottom = 120.dp
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                DsCard {
                    Column(modifier = Modifier.padding(18.dp)) {
                        DsText(text = "题匣", style = DsTextStyle.Hero)
                        Spacer(Modifier.height(6.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            DsText(
                                text = "版本 v$appVersion",
                                style = DsTextStyle.Body,
                                color = DsTheme.colors.onSurfaceVariant
                            )
                            // The same channel tag appears again as the trailing element of the
                            // update-channel row.
                            DsTag(text = channelLabel(state.channel), tone = channelTone(state.channel))
                        }
                        Spacer(Modifier.height(10.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            DsTag(text = "离线优先", tone = DsTagTone.Success)
                            DsTag(text = "无需登录", tone = DsTagTone.Neutral)
                            DsTag(text = "本地题库", tone = DsTagTone.Primary)
                        }
                    }
                }
            }

            item { DsSectionHeader(title = "更新") }
            item {
                DsCard {
                    Column {
                        // Tapping only opens the channel dialog rendered after the list; the
                        // choice is applied there through onSelectChannel.
                        DsListRow(
                            title = "更新通道",
                            subtitle = channelSubtitle(state.channel),
                            leading = { DsIcon(DsComponents.UpdateChannelIcon, contentDescription = null) },
                            trailing = {
                                DsTag(text = channelLabel(state.channel), tone = channelTone(state.channel))
                            },
                            onClick = { showChannelDialog = true }
                        )
                        DsDivider()
                        // While state.checking is true the row gets a null click handler, so a
                        // second check cannot start until the first one finishes.
                        DsListRow(
                            title = if (state.checking) "正在检查更新…" else "检查更新",
                            subtitle = "从 Gitee Releases 获取最新版本",
                            leading = { DsIcon(DsComponents.CheckUpdateIcon, contentDescription = null) },
                            trailing = {
                                DsTag(
                                    text = if (state.checking) "检查中" else "检查",
                                    tone = if (state.checking) DsTagTone.Neutral else DsTagTone.Primary
                                )
                            },
                            onClick = if (state.checking) null else onCheckUpdate
                        )
                    }
                }
            }

            // The card is added only while the view model holds a message, and tapping it calls
            // onClearMessage.
            state.message?.let { msg ->
                item {
                    DsCard(onClick = onClearMessage) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            DsText(text = msg, style = DsTextStyle.BodySmall)
                            Spacer(Modifier.height(4.dp))
                            DsText(
                                text = "点击关闭",
                                style = DsTextStyle.Footnote,
                                color = DsTheme.colors.onSurfaceVariant
                            )
                        }
                    }
                }
            }

            item { DsSectionHeader(title = "变更记录") }
            if (sections.isEmpty()) {
                item {
                    DsEmptyState(
                        icon = DsComponents.InfoIcon,
                        title = "暂无变更记录",
                        body = "稍后版本的更新内容会出现在这里。"
                    )
                }
            } else {
                // Version headings are used as LazyColumn keys, so each heading in CHANGELOG.md
                // must be unique.
                items(sections, key = { it.version }) { sec ->
                    DsCard(modifier = Modifier.padding(bottom = 8.dp)) {
                        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            DsText(text = sec.version, style = DsTextStyle.Headline)
                            sec.items.forEach { item ->
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    DsTag(text = item.tag, tone = tagTone(item.tag))
                                    // weight(1f) gives the text the remaining row width so long
                                    // entries wrap beside the tag instead of pushing it aside.
                                    DsText(
                                        text = item.text,
                                        style = DsTextStyle.BodySmall,
                                        color = DsTheme.colors.onSurfaceVariant,
                                        modifier = Modifier.weight(1f)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    DsText("技术栈：Kotlin · Jetpack Compose", style = DsTextStyle.Caption)
                    DsText("许可证：GPL-3.0", style = DsTextStyle.Caption)
                    DsText("本应用不收集用户数据。", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
                }
            }
        }

        // Each channel row calls onSelectChannel and closes the dialog in the same click; cancel
        // or outside dismissal only closes it and leaves the channel unchanged.
        if (showChannelDialog) {
            DsDialog(
                true,
                title = "更新通道",
                onDismiss = { showChannelDialog = false }
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    ChannelRow(
                        title = "Beta 版",
                        subtitle = "优先收到新功能，可能不稳定",
                        selected = state.channel == UpdateChannel.BETA,
                        onClick = {
                            onSelectChannel(UpdateChannel.BETA)
                            showChannelDialog = false
                        }
                    )
                    DsDivider()
                    ChannelRow(
                        title = "正式版",
                        subtitle = "只检查非预览版本，更稳定",
                        selected = state.channel == UpdateChannel.STABLE,
                        onClick = {
                            onSelectChannel(UpdateChannel.STABLE)
                            showChannelDialog = false
                        }
                    )
                    Spacer(Modifier.height(6.dp))
                    DsTextButton(
                        text = "取消",
                        onClick = { showChannelDialog = false },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }

        // === 发现新版本 ===
        state.update?.let { info ->
            UpdateDialog(
                info = info,
                installing = installing,
                progress = installProgress,
                error = installError,
                onDismiss = { if (!installing) onDismissUpdate() },
                onInstall = {
                    // 关键：需要「允许安装应用」权限才能拉起系统安装器；
                    // 没有权限时先引导去授予，避免点了没反应。
                    if (!UpdateInstaller.canInstall(context)) {
                        // Without the install permission the flow stops here: installing stays
                        // false, the hint is shown and system settings open, and the user must tap
                        // install again after returning.
                        installError = "请先允许题匣安装应用，返回后再次点击“下载并安装”。"
                        UpdateInstaller.openInstallPermissionSettings(context)
                    } else {
                        // Clearing the error drops any earlier permission hint or failure, and the
                        // null progress keeps the bar indeterminate until the first callback
                        // arrives.
                        installError = null
                        installing = true
                        installProgress = null
                        // On success onDismissUpdate clears the offered update and closes the
                        // dialog; on failure the dialog stays open with the error. Progress
                        // callbacks write installProgress directly.
                        scope.launch {
                            runCatching {
                                UpdateInstaller.downloadAndInstall(context, info) { p ->
                                    installProgress = p
                                }
                            }.onSuccess {
                                // 成功时系统安装器已接管，关闭弹窗
                                onDismissUpdate()
                            }.onFailure { e ->
                                installing = false
                                // After a failure the buttons are enabled again; a null or blank
                                // exception message falls back to the generic text pointing at the
                                // release page.
                                installProgress = null
                                installError = e.message?.takeIf { it.isNotBlank() }
                                    ?: "更新下载失败，可改用「打开发布页」手动下载。"
                            }
                        }
                    }
                },
                onOpenRelease = {
                    openUrl(context, info.releaseUrl)
                    onDismissUpdate()
                }
            )
        }
    }
}

/**
 * The trailing tag only marks the selection; every row stays clickable, so picking the current
 * channel again still calls onSelectChannel.
 */
@Composable
private fun ChannelRow(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) {
    DsListRow(
        title = title,
        subtitle = subtitle,
        trailing = {
            if (selected) DsTag(text = "当前", tone = DsTagTone.Primary)
            else DsTag(text = "选择", tone = DsTagTone.Neutral)
        },
        onClick = onClick
    )
}

/** 发现新版本弹窗：更新说明 + 一键下载并安装 + 打开发布页兜底。 */
@Composable
private fun UpdateDialog(
    info: UpdateInfo,
    installing: Boolean,
    progress: Float?,
    error: String?,
    onDismiss: () -> Unit,
    onInstall: () -> Unit,
    onOpenRelease: () -> Unit
) {
    // Dismissal goes through onDismiss, which the caller ignores while installing, so the dialog
    // cannot be closed mid-download.
    DsDialog(
        true,
        title = "发现新版本 v${info.version}",
        onDismiss = onDismiss
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The tag reflects info.prerelease alone, independent of the channel the user
            // selected.
            DsTag(
                text = if (info.prerelease) "Beta 预览" else "正式版",
                tone = if (info.prerelease) DsTagTone.Warning else DsTagTone.Success
            )
            // 更新说明（Release 正文）。空则给兜底文案。
            DsText(
                text = if (info.notes.isBlank()) "该版本暂无更新说明。" else info.notes,
                style = DsTextStyle.BodySmall,
                color = DsTheme.colors.onSurfaceVariant
            )
            // 下载中：给进度反馈（不确定时用不定进度）。
            if (installing) {
                // A null progress is passed through unchanged; the text below switches to a
                // percentage once a value arrives.
                DsProgress(progress = progress)
                // The percentage is truncated, not rounded: 0.42 shows 42%, and 0.999 shows 99%.
                DsText(
                    text = if (progress == null) "正在下载更新…" else "正在下载 ${(progress * 100).toInt()}%",
                    style = DsTextStyle.Footnote,
                    color = DsTheme.colors.onSurfaceVariant
                )
            }
            // 失败提示（含权限引导/下载失败原因）。
            error?.let { DsText(text = it, style = DsTextStyle.BodySmall, color = DsTheme.colors.danger) }

            // 一键下载并安装（应用内下载 APK → 调系统安装器）。
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Cancel, install and the release-page button below are all disabled while
                // installing, matching the guarded dismissal.
                DsTextButton(
                    text = "取消",
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    enabled = !installing
                )
                DsButton(
                    text = if (installing) "下载中…" else "下载并安装",
                    onClick = onInstall,
                    enabled = !installing,
                    modifier = Modifier.weight(1f)
                )
            }
            // 跳浏览器打开发布页，用户自己下载（兜底）。
            DsTextButton(
                text = "打开发布页",
                onClick = onOpenRelease,
                modifier = Modifier.fillMaxWidth(),
                enabled = !installing
            )
        }
    }
}

/**
 * channelLabel, channelTone and channelSubtitle are exhaustive when expressions, so a new
 * UpdateChannel value fails compilation until each of them gets a branch.
 */
private fun channelLabel(channel: UpdateChannel): String = when (channel) {
    UpdateChannel.BETA -> "Beta"
    UpdateChannel.STABLE -> "正式版"
}

private fun channelTone(channel: UpdateChannel): DsTagTone = when (channel) {
    UpdateChannel.BETA -> DsTagTone.Warning
    UpdateChannel.STABLE -> DsTagTone.Success
}

private fun channelSubtitle(channel: UpdateChannel): String = when (channel) {
    UpdateChannel.BETA -> "包含 Beta 预览和正式版本"
    UpdateChannel.STABLE -> "只检查正式版本"
}

private fun openUrl(context: Context, url: String) {
    // A blank URL is ignored, and runCatching swallows a failing startActivity, such as when no
    // app handles ACTION_VIEW; the caller still dismisses the update dialog in both cases.
    if (url.isBlank()) return
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/** 把 CHANGELOG.md 解析为「## 版本号」下的「- [标签] 一句话」分组结构。 */
private fun parseChangelog(raw: String): List<ChangeSection> {
    // Items build up in one shared list for the heading currently open; flush copies them with
    // toList before clearing, so each earlier section keeps its own items.
    val sections = mutableListOf<ChangeSection>()
    var current: String? = null
    val items = mutableListOf<ChangeItem>()
    fun flush() {
        current?.let { sections.add(ChangeSection(it, items.toList())) }
        items.clear()
    }
    // Lines before the first heading, blank lines and anything that is not a bullet are skipped; a
    // heading with no bullets still becomes a section with an empty item list.
    raw.lineSequence().forEach { raw ->
        val line = raw.trim()
        when {
            line.startsWith("## ") -> {
                flush()
                // For example, "## 1.2.0" opens a section with version "1.2.0".
                current = line.removePrefix("## ").trim()
            }
            current != null && line.startsWith("- [") -> {
                // For "- [fix] crash on start", end is 6, the tag is "fix" and the text is "crash
                // on start". end > 3 rejects an empty "[]" tag and a missing "]", where indexOf
                // returns -1, and the first "]" ends the tag, so later brackets stay in the text.
                val end = line.indexOf(']')
                if (end > 3) {
                    val tag = line.substring(3, end)
                    val text = line.substring(end + 1).trim()
                    items.add(ChangeItem(tag, text))
                }
            }
        }
    }
    // The last section has no following heading to close it, so this final flush adds it.
    flush()
    return sections
}
