package com.welvarix.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvarix.core.designsystem.DsButton
import com.welvarix.core.designsystem.DsCard
import com.welvarix.core.designsystem.DsDialog
import com.welvarix.core.designsystem.DsText
import com.welvarix.core.designsystem.DsTextButton
import com.welvarix.core.designsystem.DsTextField
import com.welvarix.core.designsystem.DsTextStyle
import com.welvarix.core.designsystem.DsTheme
import com.welvarix.core.model.BankSummary

@Composable
private fun LibraryFailureCard(
    onClick: () -> Unit,
    state: LibraryUiState,
) {
    // The whole card is the tap target. The footer tells the user a tap closes it.
    DsCard(onClick = onClick) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DsText(text = "导入/新建失败", style = DsTextStyle.Subtitle)
            Spacer(Modifier.height(4.dp))
            // A null createError renders as an empty caption instead of hiding the line.
            DsText(
                text = state.createError.orEmpty(),
                style = DsTextStyle.Caption,
                color = DsTheme.colors.danger,
            )
            Spacer(Modifier.height(4.dp))
            DsText(text = "点击关闭", style = DsTextStyle.Footnote, color = DsTheme.colors.onSurfaceVariant)
        }
    }
}

@Composable
private fun CreateLibraryDialog(
    state: LibraryUiState,
    name: MutableState<String>,
    description: MutableState<String>,
    onCancel: () -> Unit,
    onCreate: (String, String) -> Unit,
    showDialog: MutableState<Boolean>,
) {
    DsDialog(
        // The dialog cannot be dismissed while a library is being created.
        onDismiss = { if (!state.creating) { showDialog.value = false; onCancel() } },
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            DsText(text = "先建一个空题库；建好后可从题库页导入文档。", style = DsTextStyle.Caption, color = DsTheme.colors.onSurfaceVariant)
            // Text lives in caller-owned MutableState, so the fields keep their input across
            // recompositions of this dialog.
            DsTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = "题库名称",
            )
            DsTextField(
                value = description.value,
                onValueChange = { description.value = it },
                label = "描述（可选）",
                singleLine = false,
            )
            // The same createError also feeds LibraryFailureCard, so a failure can show both here
            // and on the card.
            if (state.createError != null) {
                DsText(text = state.createError, style = DsTextStyle.Caption, color = DsTheme.colors.danger)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Disabled during creation, matching the onDismiss guard. Both paths clear
                // showDialog before calling onCancel.
                DsTextButton(
                    text = "取消",
                    onClick = { showDialog.value = false; onCancel() },
                    modifier = Modifier.weight(1f),
                    enabled = !state.creating,
                )
                // Enabled only for a non-blank name while no creation is running, which blocks
                // empty names and double submits. The raw, untrimmed values are passed on, and
                // showDialog is not cleared here, so the dialog stays open until something else
                // closes it.
                DsButton(
                    text = if (state.creating) "创建中…" else "创建",
                    onClick = { onCreate(name.value, description.value) },
                    modifier = Modifier.weight(1f),
                    enabled = name.value.isNotBlank() && !state.creating,
                )
            }
        }
    }
}

@Composable
private fun BankCard(bank: BankSummary, onClick: () -> Unit) {
    DsCard(onClick = onClick) {
        BankCardContent(bank)
    }
}
