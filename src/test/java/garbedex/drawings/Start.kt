package garbedex.drawings

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, not a test (README: `mvn test -Dtest=Start`): starts the
 * stand-in servers of stubs/server on loopback, points the app at them, launches MainActivity and
 * leaves a screenshot of the splash, the list, a drawing's content screen and its draw mode under
 * target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class Start {
    companion object {
        private lateinit var server: Process

        @BeforeClass
        @JvmStatic
        fun startServers() {
            server = ProcessBuilder("python3", "stubs/server/server.py").start()
            val port = server.inputStream.bufferedReader().readLine().substringAfter("port ")
            System.setProperty("drawings.server", "http://127.0.0.1:$port")
            System.setProperty("drawings.server.recommended", "http://127.0.0.1:$port/recommended/")
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = server.destroy()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Draws the window, as the display would. */
    private fun frame(): Bitmap {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Lets the app run for a while: the clock on, frames drawn, real time for the servers' answers. */
    private fun run(millis: Long) {
        repeat((millis / 100).toInt()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.mainClock.advanceTimeBy(100)
            frame()
        }
    }

    private fun screenshot(name: String) {
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { frame().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }

    @Test
    fun start() {
        rule.mainClock.autoAdvance = false
        run(700)
        screenshot("1-splash")
        run(3000)
        screenshot("2-list")
        rule.onAllNodes(hasClickAction())[0].performClick()
        run(2000)
        screenshot("3-content")
        // the pencil, Menu's last button, turns draw mode on
        rule.onAllNodes(hasClickAction()).onLast().performClick()
        run(500)
        screenshot("4-draw")
    }
}
