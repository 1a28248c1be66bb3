/*
 * Shows a modal dialog for picking a brush width. A slider writes straight into the view model's
 * width value, a black circle previews that value, and a Select button closes the dialog. Whether
 * the dialog is visible is kept in local state seeded from the show argument. The caller only
 * opens the dialog and learns that it closed through onDismissRequest.
 */
package garbedex.drawings.content

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun WidthBrushPicker(show: Boolean, model: ContentViewModel, onDismissRequest: () -> Unit) {

    // Keying remember on show resets the local flag whenever the caller passes a different show
    // value. Closing clears only this local copy, so if the caller leaves show true, the dialog
    // stays hidden until show goes false and then true again.
    var showDialog by remember(show) { mutableStateOf(show) }

    if (showDialog) {
        // Outside taps and back presses come through here. Like the Select button, this path
        // notifies the caller first and then hides the dialog locally.
        Dialog(
            onDismissRequest = { onDismissRequest(); showDialog = false },
            DialogProperties()
        ) {

            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(32.dp))
                    .background(Color.White)
            ) {
                Box(modifier = Modifier.padding(32.dp)) {

                    Column {
                        Spacer(Modifier.height(16.dp))
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {

                            // The preview is a square 30 percent of the content width, clipped to
                            // a circle, so a large brush shows as a full disc cut at the edge.
                            Canvas(
                                modifier = Modifier
                                    .fillMaxWidth(0.3f)
                                    .aspectRatio(1f)
                                    .clip(CircleShape)
                            ) {
                                // The radius in pixels is twice the width value, so width 5 draws
                                // radius 10 and width 50 draws radius 100 (a 200 px disc). Any
                                // part beyond the canvas is cut off by the clip.
                                drawCircle(color = Color.Black, model.widthBrush.value * 2)
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        // Each drag writes the new width into the model immediately, within 5 to
                        // 50. There is no cancel, so dismissing the dialog keeps the last value.
                        Slider(
                            value = model.widthBrush.value, onValueChange = {
                                model.widthBrush.value = it
                            },
                            modifier = Modifier.fillMaxWidth(),
                            valueRange = 5f..50f,
                            colors = SliderDefaults.colors(
                                thumbColor = MaterialTheme.colors.secondary,
                                activeTrackColor = MaterialTheme.colors.secondary,
                            )
                        )
                        Spacer(Modifier.height(16.dp))

                        // Select saves nothing itself, because the slider has already stored the
                        // value. It only runs the same two closing steps as an outside dismissal.
                        OutlinedButton(
                            onClick = {
                                onDismissRequest()
                                showDialog = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(50)

                        ) {
                            selectButtonText()
                        }
                    }
                }
            }
        }
    }
}

/**
 * This label is a RowScope content lambda, so it can be invoked inside a button's content, as the
 * Select button does.
 */
internal val selectButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Select")
}

@Composable
@Preview(showBackground = true)
private fun WidthBrushDialogPreview() {
    // The preview gets the view model from the viewModel() helper and opens the dialog with a
    // dismiss callback that does nothing.
    val model = viewModel<ContentViewModel>()

    WidthBrushPicker(true, model) {}
}
