/*
 * Lists the two visual variants a design-system button can take.
 */
package com.welvarix.core.designsystem

enum class DsButtonStyle {
    Primary,
    Secondary,
}
