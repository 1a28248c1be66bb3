/*
 * Shows a row of round colour swatches in a dialog whose visibility is held in local state seeded
 * from show; a tap on a swatch updates the model, notifies the caller and hides the dialog in one
 * step.
 */
package garbedex.drawings.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Swatches appear left to right in this list's order, six in all.
 */
private val brushColors = listOf(Color.Black, Color.Red, Color(0xFFFF9800), Color.Green, Color.Blue, Color.Magenta)

/**
 * Colour dialog in the style of WidthBrushPicker: picking a colour sets the brush colour, also in
 * color so that leaving the eraser keeps it, and closes the dialog.
 */
@Composable
fun ColorPicker(show: Boolean, model: ContentViewModel, onDismissRequest: () -> Unit) {
    // Keyed on show, so the flag restarts from show only when the caller passes a different value;
    // if show stays true after a dismiss, the dialog stays hidden.
    var showDialog by remember(show) { mutableStateOf(show) }

    if (showDialog) {
        Dialog(
            onDismissRequest = { onDismissRequest(); showDialog = false },
            DialogProperties()
        ) {
            Row(
                Modifier
                    .clip(RoundedCornerShape(32.dp))
                    .background(Color.White)
                    .padding(24.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                for (color in brushColors) {
                    Box(
                        Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(color)
                            .clickable {
                                model.currentColor = color
                                model.color = color
                                onDismissRequest()
                                // Clearing the local flag hides the dialog even when the caller
                                // leaves show unchanged.
                                showDialog = false
                            }
                    )
                }
            }
        }
    }
}
