package garbedex.drawings.zoomable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Offset

/**
 * The default transform clamps scale to 1..4, adds pan to offset and wraps rotation: 170 plus a
 * change of 20 gives (190 + 540) % 360 - 180 = -170.
 */
@Composable
fun rememberZoomableState(
    initialScale: Float = 1f,
    initialOffset: Offset = Offset.Zero,
    initialRotation: Float = 0f,
    rotation: ZoomableState.Rotation = ZoomableState.Rotation.DISABLED,
    onTransformation: ZoomableState.(Float, Offset, Float) -> Unit = { zoom, pan, rotationChange ->
        scale.value =
            (zoom * scale.value).coerceIn(1f..4f)
        offset.value = (offset.value + pan)
        // Wraps the angle back into the range [-180, 180)
        this.rotation.value =
            ((this.rotation.value + rotationChange + 360 + 180) % 360 - 180)

    }
): ZoomableState {

    // remember keeps these across recompositions, so later initial values are ignored after the
    // first composition.
    val scale = remember { mutableStateOf(initialScale) }
    val offset = remember { mutableStateOf(initialOffset) }
    val rotationState = remember { mutableStateOf(initialRotation) }
    val updatedOnTransformation = rememberUpdatedState(onTransformation)

    val zoomableState = remember {
        ZoomableState(scale, offset, rotationState, rotation) { zoom, pan, rotationChange ->
            updatedOnTransformation.value(this, zoom, pan, rotationChange)
        }
    }

    return zoomableState
}
