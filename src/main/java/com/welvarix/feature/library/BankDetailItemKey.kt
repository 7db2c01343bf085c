/*
 * Turns a list index into the key of the item at that position.
 */
package com.welvarix.feature.library

private class BankDetailItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
