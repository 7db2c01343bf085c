package com.welvarix.feature.settings

// Default content type: no item has one.
internal val NullContentType: (Any?) -> Any? = { null }
