/*
 * Content-type lambda that ignores its argument and always returns null.
 */
package com.welvarix.feature.library

private val BankDetailDefaultContentType: (Any?) -> Nothing? = { null }
