/*
 * Key lambda that ignores its item and always returns null.
 */
package com.welvarix.feature.library

private val LibraryScreenDefaultKey: (Any) -> Nothing? = { null }
