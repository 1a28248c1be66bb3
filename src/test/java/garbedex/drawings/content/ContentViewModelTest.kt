/*
 * Checks ContentViewModel's drawing state directly, with no UI: the eraser swaps currentColor for
 * Transparent and then restores it, showMode steps through 0, 1 and 2, and undo cannot go past the
 * number of lines. A stroke added after an undo drops the lines that were undone.
 */
package garbedex.drawings.content

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentViewModelTest {
    private val model = ContentViewModel()

    private fun line() = Line(Path(), 5f, Color.Black, false)

    @Test
    fun eraserKeepsAndRestoresTheColour() {
        model.currentColor = Color.Red
        model.setErase(true)
        assertEquals(Color.Transparent, model.currentColor)
        model.setErase(false)
        assertEquals(Color.Red, model.currentColor)
    }

    @Test
    fun showModeCycles() {
        // Starting from 0, each call moves showMode up by one and wraps to 0 after 2.
        assertEquals(listOf(1, 2, 0), List(3) { model.changeShowMode(); model.showMode })
    }

    @Test
    fun undoIsCappedAndANewStrokeDropsTheUndoneLines() {
        val lines = List(3) { line() }
        lines.forEach(model::addNewPath)
        repeat(4) { model.undo() }
        // Four undos on three lines stop at 3.
        assertEquals(3, model.indexUndo)
        model.redo()
        val next = line()
        model.addNewPath(next)
        // After three undos and one redo, only lines[0] is shown, so the new stroke replaces
        // lines[1] and lines[2].
        assertEquals(listOf(lines[0], next), model.mListLines)
        assertEquals(0, model.indexUndo)
    }
}
