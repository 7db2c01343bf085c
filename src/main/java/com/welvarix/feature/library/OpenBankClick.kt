/*
 * Click handler that passes the captured bank's id to onOpenBank each time it is invoked.
 */
package com.welvarix.feature.library

import com.welvarix.core.model.BankSummary

private class OpenBankClick(private val onOpenBank: (String) -> Unit, private val bank: BankSummary) : () -> Unit {
    override fun invoke() = onOpenBank(bank.id)
}
