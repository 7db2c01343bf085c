package com.welvarix.core.designsystem

/** Semantic tone for tags. */
enum class DsTagTone { Neutral, Primary, Success, Warning, Danger }
