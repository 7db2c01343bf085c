package com.welvarix.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvarix.core.model.BankSummary

class LibraryScreenItemContent(
    private val items: List<BankSummary>,
    private val onOpenBank: (BankSummary) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on onOpenBank and item, so BankCard gets the same click lambda across
        // recompositions until either of them changes.
        val onClick = remember(onOpenBank, item) { { onOpenBank(item) } }
        BankCard(item, onClick)
    }
}
