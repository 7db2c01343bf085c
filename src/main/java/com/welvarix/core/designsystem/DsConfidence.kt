/*
 * Lists three confidence levels in the order High, Medium, Low.
 */
package com.welvarix.core.designsystem

enum class DsConfidence { High, Medium, Low }
