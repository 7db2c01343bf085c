/*
 * Defines four shared rounded-corner shapes, ordered by growing radius.
 */
package com.welvarix.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Shared corner/shape tokens.
 */
object DsShapes {
    val small = RoundedCornerShape(10.dp)
    val medium = RoundedCornerShape(16.dp)
    val large = RoundedCornerShape(22.dp)
    /**
     * A 100dp radius gives fully round ends to elements up to 200dp tall.
     */
    val capsule = RoundedCornerShape(100.dp)
}
