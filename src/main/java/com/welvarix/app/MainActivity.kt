/*
 * Hosts the Compose UI. It reads the theme choice from the application's container, turns it into
 * a dark flag, and reapplies transparent system bar styling on every successful recomposition. It
 * then wraps the app in a navigation-event owner, the theme and a backdrop host. The container is
 * fetched from the application on each access, so the application must have built it before
 * onCreate runs.
 */
package com.welvarix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import androidx.navigationevent.compose.rememberNavigationEventDispatcherOwner
import com.welvarix.core.designsystem.DsBackdropHost
import com.welvarix.core.designsystem.WelvarixTheme
import com.welvarix.core.model.ThemeMode

class MainActivity : ComponentActivity() {
    private val container: AppContainer
        get() = (application as WelvarixApplication).container

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super 之前启用：让内容延伸到系统栏之下
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            // The activity is the parent, so system back reaches the handlers in the UI tree.
            // The provider below hands it to the whole UI tree.
            val navOwner = rememberNavigationEventDispatcherOwner(parent = this@MainActivity)
            // Starts as SYSTEM until the flow emits, and collection pauses while the activity is
            // below STARTED.
            val themeMode by container.observeTheme().collectAsStateWithLifecycle(ThemeMode.SYSTEM)
            // SYSTEM follows the device setting and recomposes when it changes, while LIGHT and
            // DARK fix the flag regardless of the device.
            val darkTheme = when (themeMode) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }

            // 跟随主题反复套用系统栏样式
            SideEffect { applyHyperOsSystemBars(darkTheme) }

            CompositionLocalProvider(
                LocalNavigationEventDispatcherOwner provides navOwner,
            ) {
                WelvarixTheme(darkTheme = darkTheme) {
                    DsBackdropHost {
                        WelvarixApp(container)
                    }
                }
            }
        }
    }

    /**
     * 状态栏 / 导航栏透明 + 色调跟随亮暗。
     */
    private fun applyHyperOsSystemBars(dark: Boolean) {
        // Lets the window draw under the bars, as enableEdgeToEdge does, so the transparent bar
        // colours below show app content.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val clear = android.graphics.Color.TRANSPARENT
        window.statusBarColor = clear
        window.navigationBarColor = clear
        // Keeps the system from adding its own contrast scrim behind the navigation bar, which
        // would cover the transparent colour.
        window.isNavigationBarContrastEnforced = false
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Light bars mean dark icons, so icons turn dark in the light theme and light in the
            // dark theme.
            isAppearanceLightStatusBars = !dark
            isAppearanceLightNavigationBars = !dark
        }
    }
}
