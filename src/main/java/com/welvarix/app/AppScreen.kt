/*
 * Describes each navigable screen and its arguments with a depth: tabs are 0, bank and About are
 * 1, practice and review are 2.
 */
package com.welvarix.app

sealed interface AppScreen {
    val depth: Int

    data class Tab(val tab: AppTab) : AppScreen {
        override val depth: Int = 0
    }

    data class Bank(val bankId: String) : AppScreen {
        override val depth: Int = 1
    }

    data object About : AppScreen {
        override val depth: Int = 1
    }

    data class Practice(val bankId: String, val mode: String) : AppScreen {
        override val depth: Int = 2
    }

    data class Review(val bankId: String) : AppScreen {
        override val depth: Int = 2
    }
}
