/*
 * Drives ContentScreen through Compose's test rule and checks the effect of strokes, undo and
 * redo, and the width and colour dialogs on ContentViewModel. drawMode shows the screen, takes the
 * activity-scoped ContentViewModel and presses the last clickable node. The isModeDraw assertions
 * expect that model to be the one the screen updates. The other tests pick buttons by their place
 * among the clickable nodes, so reordering either menu changes the indices they need. The last
 * test mounts Zoomable alone with its own model to check that a tap outside draw mode records no
 * line.
 */
package garbedex.drawings.content

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import garbedex.drawings.ImageLibrary
import garbedex.drawings.ads.Ads
import garbedex.drawings.zoomable.Zoomable
import garbedex.drawings.zoomable.rememberZoomableState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Every node with a click action, in tree order, which the fixed indices below depend on.
     */
    private fun clickables() = rule.onAllNodes(hasClickAction())

    /** Opens image_menu30's steps and turns draw mode on with Menu's pencil, its last button. */
    private fun drawMode(): ContentViewModel {
        val ads = Ads(rule.activity)
        rule.setContent {
            ContentScreen(ImageLibrary().getImages(29, false), false, rememberNavController(), ads, 320).ContentView()
        }
        val model = ViewModelProvider(rule.activity)[ContentViewModel::class.java]
        assertFalse(model.isModeDraw)
        clickables().onLast().performClick()
        assertTrue(model.isModeDraw)
        return model
    }

    @Test
    fun strokeUndoRedo() {
        val model = drawMode()
        // A drag from the centre in ten moves of (10, 5), ending (100, 50) away, which must
        // produce one line.
        rule.onRoot().performTouchInput {
            down(center)
            repeat(10) { moveBy(Offset(10f, 5f)) }
            up()
        }
        rule.waitForIdle()
        assertEquals(1, model.mListLines.size)
        // MenuTop: home, colour, width, eraser, show mode; MenuBottom: left, undo, redo, right
        clickables()[6].performClick()
        assertEquals(1, model.indexUndo)
        clickables()[7].performClick()
        assertEquals(0, model.indexUndo)
    }

    @Test
    fun widthAndColourDialogs() {
        val model = drawMode()
        clickables()[2].performClick()
        // Setting the slider through its SetProgress action gives exactly 30, which a drag would
        // not.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        assertEquals(30f, model.widthBrush.value)
        rule.onNodeWithText("Select").performClick()
        // Select must close the width dialog.
        rule.onNodeWithText("Select").assertDoesNotExist()

        clickables()[1].performClick()
        // the second colour is red
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[1].performClick()
        assertEquals(Color.Red, model.currentColor)
        assertEquals(Color.Red, model.color)
        // Picking a colour updates both currentColor and color and closes the dialog with no
        // further click.
        assertTrue(rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun tapOutsideDrawModeSavesNoLine() {
        val model = ContentViewModel()
        rule.setContent { Zoomable(rememberCoroutineScope(), rememberZoomableState(), model = model) { Box(Modifier.fillMaxSize()) } }
        // A single tap at the centre, with draw mode off on the new model.
        rule.onRoot().performTouchInput { down(center); up() }
        rule.waitForIdle()
        assertEquals(0, model.mListLines.size)
    }
}
