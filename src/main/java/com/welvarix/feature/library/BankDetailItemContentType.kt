/*
 * Turns a list index into the content type of the item at that position.
 */
package com.welvarix.feature.library

private class BankDetailItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
