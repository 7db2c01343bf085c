package com.welvarix.feature.library

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.welvarix.core.designsystem.DsScaffold
import com.welvarix.core.designsystem.DsTextButton
import com.welvarix.core.designsystem.DsTopBar

@Composable
private fun LibraryScreen(
    state: LibraryUiState,
    onQueryChange: (String) -> Unit,
    onCreateBank: (String, String?) -> Unit,
    onConsumeCreatedBank: () -> Unit,
    onClearCreateError: () -> Unit,
    onImportClick: () -> Unit,
    onOpenBank: (String) -> Unit,
) {
    // Kept as MutableState objects, not only delegates, so libraryScreenBody can read and write
    // the same dialog flag and field values shown here.
    val showCreateDialogState = remember { mutableStateOf(false) }
    var showCreateDialog by showCreateDialogState
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val descriptionState = remember { mutableStateOf("") }
    var description by descriptionState

    // Once a bank has been created, close the dialog, reset its fields and open the new bank.
    LaunchedEffect(state.createdBankId) {
        val createdBankId = state.createdBankId
        // The effect also reruns when the id changes to null; this check makes that run do
        // nothing.
        if (createdBankId != null) {
            showCreateDialog = false
            name = ""
            description = ""
            // Reported as consumed before navigating, so the caller can clear the id before the
            // new bank opens.
            onConsumeCreatedBank()
            onOpenBank(createdBankId)
        }
    }

    // "New" clears any earlier create error before opening the dialog, and "Import" is disabled
    // while an import is running.
    DsScaffold(
        topBar = {
            DsTopBar(
                title = "题库",
                actions = {
                    DsTextButton("导入", onImportClick, enabled = !state.importing)
                    DsTextButton("新建", onClick = {
                        onClearCreateError()
                        showCreateDialog = true
                    })
                },
            )
        },
        body = { padding ->
            libraryScreenBody(
                state = state,
                onQueryChange = onQueryChange,
                onClearCreateError = onClearCreateError,
                onOpenBank = onOpenBank,
                showCreateDialog = showCreateDialogState,
                name = nameState,
                description = descriptionState,
                onCreateBank = onCreateBank,
                padding = padding,
            )
        },
    )
}
