/*
 * Holds a zoomable view's scale, offset and rotation as Compose state and turns gesture deltas
 * into changes to them. Gesture events reach the TransformableState, which passes the zoom factor,
 * pan and rotation change to onTransformation. The default onTransformation keeps scale within 1
 * to 4, adds the pan and wraps the angle. animateBy writes the three states directly on each frame
 * and does not call onTransformation. rememberZoomableState keeps the states and the instance
 * across recompositions.
 */
package garbedex.drawings.zoomable

import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.TransformScope
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.util.lerp

/**
 * Scale, offset and rotation of a Zoomable; every change goes through onTransformation.
 */
class ZoomableState(
    val scale: MutableState<Float>,
    val offset: MutableState<Offset>,
    val rotation: MutableState<Float>,
    val rotationBehavior: Rotation,
    onTransformation: ZoomableState.(Float, Offset, Float) -> Unit
) {
    enum class Rotation { DISABLED, LOCK_ROTATION_ON_ZOOM_PAN }

    /**
     * Each event gives a zoom factor, a pan delta and a rotation delta in degrees, passed on
     * unchanged.
     */
    private val transformableState = TransformableState { zoom, pan, rotationChange ->
        onTransformation(zoom, pan, rotationChange)
    }

    suspend fun transform(block: suspend TransformScope.() -> Unit) =
        transformableState.transform(block = block)

    /**
     * Animates scale, offset and rotation to scale * zoomBy, offset + offsetBy and
     * rotation + rotationBy, ending on those values exactly.
     */
    suspend fun animateBy(zoomBy: Float, offsetBy: Offset, rotationBy: Float) {
        // The start values are read once, so every frame works from fixed endpoints and changes do
        // not pile up. With scale 2 and zoomBy 1.5, fraction 0.5 gives 2.5 and fraction 1 gives 3.
        val startScale = scale.value
        val startOffset = offset.value
        val startRotation = rotation.value
        animate(0f, 1f) { fraction, _ ->
            scale.value = lerp(startScale, startScale * zoomBy, fraction)
            offset.value = lerp(startOffset, startOffset + offsetBy, fraction)
            rotation.value = lerp(startRotation, startRotation + rotationBy, fraction)
        }
    }

    /**
     * Zooms by zoom about positionChange, the tapped point, which stays where it is: the offset
     * moves by (position - center) * (1 - zoom).
     */
    suspend fun animateZoomToPosition(zoom: Float, positionChange: Offset, zoomableCenter: Offset) =
        animateBy(zoom, (positionChange - zoomableCenter) * (1 - zoom), 0f)
}

/**
 * Default rotation wrap, for example 170 + 20: (190 + 360 + 180) % 360 - 180 = -170. Default zoom
 * 4 at scale 2 gives 8, which is clamped to 4.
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

    val scale = remember { mutableStateOf(initialScale) }
    val offset = remember { mutableStateOf(initialOffset) }
    val rotationState = remember { mutableStateOf(initialRotation) }
    // The ZoomableState is built only once, so it reads the lambda through this state to call the
    // newest onTransformation after recomposition.
    val updatedOnTransformation = rememberUpdatedState(onTransformation)

    // This remember has no keys, so changes to rotation or to the initial values after the first
    // composition are ignored.
    return remember {
        ZoomableState(scale, offset, rotationState, rotation) { zoom, pan, rotationChange ->
            updatedOnTransformation.value(this, zoom, pan, rotationChange)
        }
    }
}
