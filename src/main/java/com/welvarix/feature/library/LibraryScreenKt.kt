package com.welvarix.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsDialog
import com.welvarix.core.designsystem.DsEmptyState
import com.welvarix.core.designsystem.DsInput
import com.welvarix.core.designsystem.DsListItem
import com.welvarix.core.designsystem.DsLoadingBar
import com.welvarix.core.designsystem.DsSearchField
import com.welvarix.core.designsystem.DsSpacing
import com.welvarix.core.designsystem.DsTag
import com.welvarix.core.designsystem.DsTagTone
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.model.BankSummary

// Padded content of the library screen: the search field, the stats row, the loading and
// empty states, the bank list and the create dialog.
@Composable
private fun LibraryScreenContent(
    state: LibraryUiState,
    onQueryChange: (String) -> Unit,
    onDismissDialog: () -> Unit,
    onBankClick: (BankSummary) -> Unit,
    showDialog: MutableState<Boolean>,
    nameState: MutableState<String>,
    descState: MutableState<String>,
    onConfirmCreate: (name: String, description: String) -> Unit,
    padding: PaddingValues,
) {
    // Only the top inset goes into contentPadding, so rows can scroll up into it. The bottom inset
    // shrinks the list itself, so the last row stops above the bottom area.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(bottom = padding.calculateBottomPadding()),
        contentPadding = PaddingValues(
            start = DsSpacing.screen,
            end = DsSpacing.screen,
            top = padding.calculateTopPadding() + 8.dp,
            bottom = 24.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            DsSearchField(
                query = state.query,
                onQueryChange = onQueryChange,
                placeholder = "搜索题库",
            )
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows the total bank count from state.banks, not the filtered list, so the
                // number does not change while searching.
                DsText(
                    text = "${state.banks.size} 个题库 · ${state.questionCount} 道题",
                    style = DsTextStyle.Caption,
                    color = DsTheme.colors.onSurfaceVariant,
                )
                DsTag(text = "本地", tone = DsTagTone.Primary)
            }
        }

        if (state.importing) {
            item { DsLoadingBar(progress = 0.05f, label = "正在解析文件...") }
        }
        // Shown whenever createError is set, whether or not the create dialog is open.
        state.createError?.let { err ->
            item {
                DsText(text = err, style = DsTextStyle.Caption, color = DsTheme.colors.danger)
            }
        }

        when {
            state.loading -> item {
                DsLoadingBar(progress = null)
            }
            // An empty result means no banks at all only when the query is blank. The create
            // action is offered only in that case, not when a search simply matched nothing.
            state.filteredBanks.isEmpty() -> item {
                val emptyTitle = if (state.query.isBlank()) "还没有题库"
                                 else "没有匹配的题库"
                val emptySub = if (state.query.isBlank())
                    "导入 TXT / DOCX / PDF，或先新建一个空题库。"
                else "换一个关键词试试。"
                DsEmptyState(
                    title = emptyTitle,
                    subtitle = emptySub,
                    actionLabel = if (state.query.isBlank()) "新建题库" else null,
                    onActionClick = if (state.query.isBlank()) ({ showDialog.value = true }) else null,
                )
            }
            else -> {
                // Keys by bank id so rows keep their identity while the filter changes; LazyColumn
                // requires each id to be unique within the list.
                items(state.filteredBanks, key = { it.id }) { bank ->
                    BankRow(bank = bank, onClick = { onBankClick(bank) })
                }
            }
        }
    }

    if (showDialog.value) {
        DsDialog(
            title = "新建题库",
            showConfirm = true,
            onDismiss = {
                if (!state.creating) {
                    onDismissDialog()
                    showDialog.value = false
                }
            },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    DsInput(
                        value = nameState.value,
                        onValueChange = { nameState.value = it },
                        label = "题库名称 *",
                        placeholder = "例如：我的法律题库",
                        enabled = !state.creating,
                    )
                    DsInput(
                        value = descState.value,
                        onValueChange = { descState.value = it },
                        label = "描述（可选）",
                        placeholder = "简要描述这个题库的内容",
                        enabled = !state.creating,
                    )
                    // The same error is also rendered above the list, so it stays visible after
                    // the dialog closes.
                    state.createError?.let {
                        DsText(
                            text = it,
                            style = DsTextStyle.Caption,
                            color = DsTheme.colors.danger,
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    ) {
                        // Unlike create, cancel keeps the typed name and description for the next
                        // time the dialog opens.
                        DsButton(
                            text = "取消",
                            onClick = {
                                onDismissDialog()
                                showDialog.value = false
                            },
                            enabled = !state.creating,
                        )
                        // Trims both fields, clears them and closes the dialog right away, without
                        // waiting for the result. A later failure shows up through createError in
                        // the list.
                        DsButton(
                            text = "创建",
                            onClick = {
                                onConfirmCreate(nameState.value.trim(), descState.value.trim())
                                nameState.value = ""
                                descState.value = ""
                                showDialog.value = false
                            },
                            enabled = nameState.value.isNotBlank() && !state.creating,
                        )
                    }
                }
            },
        )
    }
}

@Composable
private fun BankRow(bank: BankSummary, onClick: () -> Unit) {
    DsListItem(
        title = bank.name,
        subtitle = "${bank.questionCount} 道题",
        onClick = onClick,
    )
}
