package garbedex.drawings.content

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel

class ContentViewModel : ViewModel() {
    companion object {
        const val SHOW_ALL = 0
        const val SHOW_DRAW = 1
        const val SHOW_PICTURE = 2
    }
    // Number of lines at the end of mListLines that are currently undone
    var indexUndo by mutableStateOf(0)
    var isModeDraw by mutableStateOf(false)
    var isEraser by mutableStateOf(false)
    var currentColor by mutableStateOf(Color.Black)
    var color = Color.Black
    val mListLines = mutableListOf<Line>()

    var widthBrush = mutableStateOf(5f)
    var colorCoordinators = Offset(0f, 0f)
    var showMode by mutableStateOf(SHOW_ALL)

    /**
     * Cycles SHOW_ALL, SHOW_DRAW, SHOW_PICTURE, then back to SHOW_ALL.
     */
    fun changeShowMode() {
        showMode += 1
        if (showMode > SHOW_PICTURE) showMode = SHOW_ALL
    }

    fun undo(){
        // Capped at mListLines.size, so undo never hides more lines than exist.
        if(indexUndo < mListLines.size) indexUndo += 1
    }

    fun redo(){
        if(indexUndo > 0) indexUndo -= 1
    }


    fun setErase(isErase : Boolean){
        isEraser = isErase
        // Keeps the drawing colour in color before switching to Transparent, so leaving eraser
        // mode restores it, even after eraser mode was set twice.
        currentColor = if(isEraser) {
            if (currentColor != Color.Transparent) color = currentColor
            Color.Transparent
        }else color
    }

    fun addNewPath(newLine: Line) {
        // Drawing after an undo discards the undone lines
        if(indexUndo != 0){
            val oldListLines = mutableListOf<Line>()
            // Undone lines are the last indexUndo entries: size 5 with indexUndo 2 collects
            // indices 3 and 4.
            for (i in (mListLines.size - indexUndo) until mListLines.size){
                oldListLines.add(mListLines[i])
            }
            mListLines.removeAll(oldListLines)
            indexUndo = 0
        }
        mListLines.add(newLine)
    }
}
