package com.welvarix.feature.settings

// Maps an item index to the key of the item at that index.
@Suppress("FunctionNaming", "RedundantVisibilityModifier")
internal fun <T> ItemKeyProvider(key: (T) -> Any, items: List<T>): (Int) -> Any {
    // Reads items on each call, so an out-of-range index throws.
    return { index: Int -> key(items[index]) }
}
