package com.welvarix.feature.library

import android.content.Context
import android.net.Uri

import com.welvarix.feature.library.importing.DocumentImporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun importPickedDocument(context: Context, uri: Uri, viewModel: LibraryViewModel) {
    // Reading runs on the IO dispatcher. Any thrown failure becomes an import error, with a fixed
    // message when the exception has none.
    runCatching {
        withContext(Dispatchers.IO) { DocumentImporter.read(context, uri) }
    }
        .onSuccess { viewModel.importDocument(it.fileName, it.questions, it.warnings) }
        .onFailure { viewModel.setImportError(it.message ?: "导入失败") }
}
