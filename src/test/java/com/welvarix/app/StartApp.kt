package com.welvarix.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.graphics.Bitmap
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a start: Robolectric creates WelvarixApplication and MainActivity from the
 * manifest, this waits for the Home tab, writes its screenshot to target/start.png and prints the
 * texts on screen. Run it with the README's start command.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("最近题库").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        val png = File("target/start.png")
        png.outputStream().use {
            compose.activity.window.decorView.rootView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: ${png.absolutePath}")
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
