package garbedex.drawings

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun clickables() = rule.onAllNodes(hasClickAction())

    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun splashListContentShareAndBack() {
        // the splash passes to the list: 30 built-in drawings, then the "More apps" block
        rule.waitUntil(5_000) { rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }

        // the first entry is image_menu30, whose steps are imageArray30's 16 pictures
        clickables()[0].performClick()
        rule.onNodeWithText("1/16").assertExists()
        // Menu: left, home, counter, share, right, pencil
        clickables()[3].performClick()
        rule.onNodeWithText("2/16").assertExists()

        clickables()[2].performClick()
        val sent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/jpeg", sent.type)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("garbedex.drawings.provider", uri.authority)

        back()
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("2/16").fetchSemanticsNodes().size)
        // Home leaves the same way
        clickables()[0].performClick()
        rule.onNodeWithText("1/16").assertExists()
        clickables()[1].performClick()
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText("1/16").fetchSemanticsNodes().size)

        // with no server answer, the block holds the three local entries
        rule.onNode(hasScrollAction()).performScrollToIndex(30)
        rule.onNodeWithText("More apps").assertExists()
        rule.onNodeWithText("Tricks").assertExists()

        // Back from the list leaves the app instead of showing the splash again
        back()
        assertTrue(rule.activity.isFinishing)
    }
}
