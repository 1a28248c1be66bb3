/*
 * Runs MyViewModel and MainActivity against a local MockWebServer. It checks that the app sends
 * the right query parameters and puts server drawings ahead of the built-in ones. It also checks
 * that pictures load from the server's image paths, that a recommendation opens its store page,
 * and that the local lists stay when the server answers 500. The server starts once per class, and
 * its address reaches the app through the system properties drawings.server and
 * drawings.server.recommended, which are set before any test runs. The flag failing and the
 * default locale are shared state that reset clears after every test. Since the requests run off
 * the test thread, await polls while pumping the main looper and the Compose clock.
 */
package garbedex.drawings.network

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ActivityScenario
import garbedex.drawings.ImageLibrary
import garbedex.drawings.MainActivity
import garbedex.drawings.MyViewModel
import garbedex.drawings.R
import garbedex.drawings.TAG
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServerTest {
    companion object {
        private val server = MockWebServer()
        /**
         * Checked first in dispatch, so while it is true every path answers 500, whatever was
         * asked.
         */
        private var failing = false

        private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Only the path picks the answer; the query parameters are ignored here and
                    // checked afterwards through asked().
                    val path = request.requestUrl!!.encodedPath
                    return when {
                        failing -> MockResponse().setResponseCode(500)
                        // Two drawings: the fox has two step images and the owl has one.
                        path == "/get" -> json("""[{"previewName":"fox.png","categories":"Wild Animals","images":["fox1.png","fox2.png"]},
                            {"previewName":"owl.png","categories":"Birds","images":["owl1.png"]}]""")
                        path == "/recommended/get" ->
                            json("""[{"id":1,"description":"Puzzles","appLink":"garbedex.puzzles","imageName":"puzzles.png"}]""")
                        else -> MockResponse().setResponseCode(404)
                    }
                }
            }
            server.start()
            // removeSuffix strips the root URL's trailing slash, while the recommended base keeps
            // its own.
            System.setProperty("drawings.server", server.url("/").toString().removeSuffix("/"))
            System.setProperty("drawings.server.recommended", server.url("/recommended/").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.shutdown()
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    /** Runs the main thread and the Compose clock until the condition holds. */
    private fun await(condition: () -> Boolean) {
        // With auto-advance off, the Compose clock moves only in the 50 ms steps below.
        rule.mainClock.autoAdvance = false
        // 200 rounds give about 4 seconds of real time (200 × 20 ms) and 10 seconds of Compose
        // time (200 × 50 ms) before the assertion fails.
        repeat(200) {
            if (condition()) return
            // The sleep gives background network threads time to finish before the queued
            // main-thread work runs.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            rule.mainClock.advanceTimeBy(50)
        }
        throw AssertionError("condition not met")
    }

    /**
     * takeRequest removes requests from the server's queue, so every request taken is kept here,
     * and later calls can still find earlier ones.
     */
    private val seen = mutableListOf<HttpUrl>()

    /** The server's first request for this path, if it got one. */
    private fun asked(path: String): HttpUrl? {
        // A zero timeout makes takeRequest return null as soon as the queue is empty, which ends
        // the sequence.
        generateSequence { server.takeRequest(0, TimeUnit.SECONDS)?.requestUrl }.toCollection(seen)
        // The first match is returned, so repeated checks for the same path keep finding the same
        // request.
        return seen.firstOrNull { it.encodedPath == path }
    }

    /** Fills the lists as MainActivity does, then asks the servers. */
    private fun connect(): Pair<ImageLibrary, MyViewModel> {
        val library = ImageLibrary()
        val model = MyViewModel()
        // The local lists are filled before connecting, so a failed request leaves them as they
        // are (30 images and 3 recommendations, as serverErrorLeavesTheLocalLists checks).
        model.listImages.value = library.imagesMenu
        model.listRecommended.value = library.getRecommendedList(RuntimeEnvironment.getApplication())
        model.connectServer("garbedex.drawings", library)
        return library to model
    }

    @After
    fun reset() {
        failing = false
        // Locale.setDefault is JVM-wide, and serverListsReplaceTheLocalOnes changes it.
        Locale.setDefault(Locale.ENGLISH)
    }

    @Test
    fun serverListsReplaceTheLocalOnes() {
        // Set before connect so that the lang query parameter carries it.
        Locale.setDefault(Locale("ru"))
        val (library, model) = connect()
        // 32 = the 2 server drawings plus the 30 local ones, and the server's single
        // recommendation replaces the local list.
        await { model.listImages.value.size == 32 && model.listRecommended.value.size == 1 }

        assertEquals("ru", asked("/recommended/get")!!.queryParameter("lang"))
        assertEquals("garbedex.drawings", asked("/recommended/get")!!.queryParameter("appLink"))
        assertEquals("garbedex.drawings", asked("/get")!!.queryParameter("androidPackage"))
        assertEquals("garbedex.puzzles", model.listRecommended.value[0].appLink)
        // server pictures come first, each indexed by its place in the server's list
        val images = model.listImages.value
        // Server entries keep their server positions 0 and 1, and the first built-in picture
        // follows with its own index 29.
        assertEquals(listOf("fox.png" to 0, "owl.png" to 1, R.drawable.image_menu30 to 29),
            images.take(3).map { it.nameImage to it.index })
        // images[1].index is 1, so getImages(1, true) returns the owl's single step image.
        assertEquals(listOf("owl1.png"), library.getImages(images[1].index, true))
    }

    @Test
    fun serverDrawingOpensFromTheGridAndRecommendedOpensItsStorePage() {
        // use closes the scenario even when an assertion fails.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            await { rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
            val grid = rule.onNode(hasScrollAction())
            // 2 server drawings, 30 built-in ones, then the recommended block
            await { runCatching { grid.performScrollToIndex(32) }.isSuccess }
            await { rule.onAllNodes(hasText("Puzzles")).fetchSemanticsNodes().isNotEmpty() }
            // The recommended picture must be requested under the recommended base's img path.
            await { asked("/recommended/img/puzzles.png") != null }
            rule.onNode(hasText("Puzzles") and hasClickAction(), useUnmergedTree = false).performClick()
            scenario.onActivity {
                // Robolectric records started activities instead of launching them;
                // nextStartedActivity returns the latest one.
                val store = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, store.action)
                assertEquals("market://details?id=garbedex.puzzles", store.dataString)
            }

            grid.performScrollToIndex(0)
            await { asked("/img/fox.png") != null }
            // After scrolling back to the top, the first clickable node is the fox drawing.
            rule.onAllNodes(hasClickAction())[0].performClick()
            // The fox has two step images, so its step counter reads 1/2.
            await { rule.onAllNodes(hasText("1/2")).fetchSemanticsNodes().isNotEmpty() }
            // a step picture loads once it is drawn
            scenario.onActivity { it.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }
            await { asked("/img/fox1.png") != null }
        }
    }

    @Test
    fun serverErrorLeavesTheLocalLists() {
        failing = true
        val model = connect().second
        // Waits for both 500 answers to be logged, so the lists are checked only after both
        // requests have failed.
        await { ShadowLog.getLogsForTag(TAG).count { it.msg.endsWith("answered 500") } == 2 }
        assertEquals(30, model.listImages.value.size)
        assertEquals(listOf("cute.garbedex.animals", "garbedex.tricks", "garbedex.antistress"),
            model.listRecommended.value.map { it.appLink })
    }
}
