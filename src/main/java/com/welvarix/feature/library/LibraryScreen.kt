package com.welvarix.feature.library

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.runCatching
import com.welvarix.core.domain.usecase.CreateBankUseCase
import com.welvarix.core.domain.usecase.ImportQuestionsUseCase
import com.welvarix.core.domain.usecase.ObserveBanksUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val DOCUMENT_MIME_TYPES =
    "text/plain\n" +
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document\n" +
        "application/pdf"

@Composable
fun LibraryRoute(observeBanks: ObserveBanksUseCase, createBank: CreateBankUseCase, importQuestions: ImportQuestionsUseCase, onOpenBank: (String) -> Unit) {
    val factory = viewModelFactory {
        initializer {
            LibraryViewModel(
                observeBanks = observeBanks,
                createBank = createBank,
                importQuestions = importQuestions,
            )
        }
    }
    // The fixed key makes repeated compositions reuse one view model, so the factory and its use
    // cases take effect only when that instance is first created.
    val vm: LibraryViewModel = viewModel(key = "library", factory = factory)
    val ui by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // A null uri means the picker was dismissed, and nothing is reported.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            when (val r = withContext(Dispatchers.IO) {
                // A null stream becomes an empty array and is reported as an empty file. Any read
                // exception becomes Err. The whole file is read into memory before its size is
                // checked.
                runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0) }
            }) {
                is Ok -> {
                    val bytes = r.value
                    val n = bytes.size
                    when {
                        n == 0 -> vm.acceptImport(BankImporter(context.filesDir).import("Fișier gol (0 octeți)", emptyList(), emptyList(), null))
                        n > DocumentExtractor.MAX_DOCS_BYTES ->
                            vm.acceptImport(BankImporter(context.filesDir).import("Fișierul depășește 10 MB — splitează-l", emptyList(), emptyList(), null))
                        else -> {
                            // Only extraction results carry the source uri. Read and size failures
                            // pass null.
                            val rawUri = uri.toString()
                            // Falls back to "fisier" when the query returns no cursor, no
                            // DISPLAY_NAME column or no row.
                            val docName = context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                                val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                if (idx >= 0 && c.moveToFirst()) c.getString(idx) else null
                            } ?: "fisier"
                            // Extrage textul documentului și îl trimite view model-ului.
                            when (val ext = withContext(Dispatchers.IO) { DocumentExtractor.extract(bytes, docName) }) {
                                is Ok -> vm.importText(ext.value.text, fallbackName = docName, sourceUri = rawUri)
                                is Err -> vm.acceptImport(BankImporter(context.filesDir).import(ext.error, emptyList(), emptyList(), rawUri))
                            }
                        }
                    }
                }
                is Err -> vm.acceptImport(BankImporter(context.filesDir).import("Nu pot citi fișierul", emptyList(), emptyList(), null))
            }
        }
    }
    LibraryScreen(
        state = ui,
        onQueryChange = vm::onQueryChange,
        onCreateBank = vm::createBank,
        onConsumeCreated = vm::consumeCreatedBank,
        onClearError = vm::clearCreateError,
        onOpenFilePicker = { filePicker.launch(DOCUMENT_MIME_TYPES.split('\n').toTypedArray()) },
        onBankClick = onOpenBank,
    )
}
