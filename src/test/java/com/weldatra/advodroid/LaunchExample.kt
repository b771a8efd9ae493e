/*
 * Launches MainActivity under Robolectric against the stub server, which the init block starts
 * before the compose rule launches the activity. Each entry waits for a known text, then calls
 * report. report prints every text in the semantics trees and, only in native graphics mode, draws
 * the given view into a bitmap and writes it as a PNG.
 */
package com.weldatra.advodroid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.weldatra.advodroid.api.model.feed.Feed
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

/**
 * The launch example, kept out of the test run (README: `mvn -q test -Dtest=LaunchExample`): with
 * the stub server started, Robolectric launches MainActivity; each entry prints what the screen
 * shows and saves a screenshot under target/screenshots. The second entry shows a feed card's
 * overflow menu for a post of the stub data, to its author.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class LaunchExample {
    init {
        startStubServer() // before the rule below launches the activity
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun notificationCenter() {
        compose.waitFor { compose.shows("Quarterly report") }
        report("notification center", compose.activity.window.decorView)
    }

    @Test
    fun overflowMenu() {
        // a post of the stub data, shown to its author
        val menu = compose.showOverflowMenu(Feed("post-100", "feed-1", false, Feed.Attributes("attr-100", "u7", 5)), "feed-1", "u7")
        // The liker's name is matched as a substring because likes rows carry a two-space indent.
        compose.waitFor { compose.shows("Engineering") && compose.shows("Ana Lima", substring = true) }
        // The sheet is a dialog with its own window, so that window is drawn, not the activity's.
        report("overflow menu", menu.dialog!!.window!!.decorView)
    }

    private fun report(name: String, view: View) {
        println("=== $name shows:")
        compose.texts().forEach { println("  $it") }
        val file = File("target/screenshots/${name.replace(' ', '_')}.png")
        // Outside native graphics mode nothing can be drawn, so the texts are printed but no file
        // is written.
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) {
            println("=== no screenshot: the pinned native graphics runtime has no library for ${System.getProperty("os.arch")}")
            return
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing runs on the UI thread, into a bitmap sized to the view's laid-out width and
        // height.
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot ${bitmap.width}x${bitmap.height}: ${file.absolutePath}")
    }
}
