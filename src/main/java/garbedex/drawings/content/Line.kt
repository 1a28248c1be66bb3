/*
 * One drawn stroke: its path, brush width, colour and eraser flag.
 */
package garbedex.drawings.content

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

data class Line(
    val path: Path,
    val width: Float,
    val color: Color,
    val isEraser: Boolean
)
