/*
 * Wraps content in a box that can be panned, pinch-zoomed and double-tap-zoomed through a
 * ZoomableState, and that records freehand strokes into the view model while draw mode is on. One
 * pointer-input loop handles each gesture. With one finger in draw mode, it extends the file-level
 * path mPath, using points mapped into content coordinates by calculateCoordinatesImage. Two or
 * more fingers drop the stroke and send pan and zoom changes to onTransformGesture. When the
 * pointers lift, a finished single-finger stroke is copied into a Line for the model; outside draw
 * mode, a following drag moves either offsetX or the state's offset, depending on scale. The inner
 * box applies the state's offset, scale and rotation, and stores its position in the file-level
 * trans. Because mPath, trans and the touch fields are top-level vars, every Zoomable in the
 * process shares them.
 */
package garbedex.drawings.zoomable

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import garbedex.drawings.content.ContentViewModel
import garbedex.drawings.content.ContentViewModel.Companion.SHOW_ALL
import garbedex.drawings.content.ContentViewModel.Companion.SHOW_DRAW
import garbedex.drawings.content.ContentViewModel.Companion.SHOW_PICTURE
import garbedex.drawings.content.Line
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Minimum change, in content pixels on either axis, before a new curve segment is added to the
 * stroke, so small jitter adds no segments.
 */
private const val TOUCH_TOLERANCE = 4
private var indexUndo = 0
/**
 * Latest touch point in content coordinates, written by calculateCoordinatesImage and read right
 * after each call; that function makes both values non-negative.
 */
private var lastTouchX = 0
private var lastTouchY = 0
/**
 * End point of the last segment added to mPath; its distance to lastTouchX/lastTouchY is checked
 * against TOUCH_TOLERANCE.
 */
private var mX = 0f
private var mY = 0f
/**
 * Stroke of the current gesture: drawn live by the canvas, copied into a Line when the finger
 * lifts, then reset.
 */
private val mPath = Path()
private val brush = Brush.linearGradient(
    colors = listOf(
        Color.Yellow,
        Color.Red,
    )
)


/**
 * Position of the transformed inner box within its parent, refreshed on each layout pass; it is
 * passed negated to calculateCoordinatesImage, so touch points become relative to the content's
 * corner.
 */
private var trans : Offset = Offset.Zero


/**
 * Needs API 24 because it calls calculateCoordinatesImage, which has the same annotation; pass
 * onDoubleTap to replace the built-in double-tap zoom.
 */
@RequiresApi(Build.VERSION_CODES.N)
@Composable
fun Zoomable(
    coroutineScope: CoroutineScope,
    zoomableState: ZoomableState,
    dragGesturesEnabled: (ZoomableState) -> Boolean = { true },
    onSwipeLeft: () -> Unit = {},
    onSwipeRight: () -> Unit = {},
    minimumSwipeDistance: Int= 0,
    onDoubleTap: ((Offset) -> Unit)? = null,
    model: ContentViewModel,
    Content: @Composable BoxScope.() -> Unit
) {
    // Collects drag movement while scale is within 0.92 to 1.08, in place of moving the state's
    // offset.
    val offsetX = remember { mutableStateOf(Offset.Zero) }
    // Center of the inner box in the outer box's coordinates, set in onGloballyPositioned and used
    // as the reference point for zoom gestures and double-tap zoom.
    val composableCenter = remember { mutableStateOf(Offset.Zero) }
    // Target offset written by onTransformGesture and read back inside the transform it launches.
    val transformOffset = remember { mutableStateOf(Offset.Zero) }

    // If scale is not exactly 1, the default animates back: zoomBy is 1/scale (0.4 at scale 2.5),
    // and the offset and rotation are passed negated; at scale 1 it zooms to 2x around the tap
    // point.
    val doubleTapFunction: (Offset) -> Unit = onDoubleTap ?: {
        if (zoomableState.scale.value != 1f) {
            coroutineScope.launch {
                zoomableState.animateBy(
                    zoomBy = 1 / zoomableState.scale.value,
                    offsetBy = -zoomableState.offset.value,
                    -zoomableState.rotation.value
                )
            }
        } else {
            coroutineScope.launch {
                zoomableState.animateZoomToPosition(
                    zoom = 2f,
                    positionChange = it,
                    zoomableCenter = composableCenter.value
                )
            }
        }
    }

    // Latest single-finger position while drawing; the canvas reads it so each move redraws, and
    // it is reset to zero when the gesture ends.
    val centroid = remember { mutableStateOf(Offset.Zero) }
    // Stays true from the first down until a second pointer appears, and decides whether the
    // finished gesture is saved as a stroke.
    var isDraw = false
    // Double taps are detected in their own pointerInput, which runs alongside the gesture loop
    // below.
    val tap = Modifier.pointerInput(Unit) {
            detectTapGestures(
                onDoubleTap = doubleTapFunction
            )
        }

    Box(modifier = Modifier
        .then(tap)
        .pointerInput(Unit) {
            awaitEachGesture {
                // Current offset accumulation
                var zoom = 1f
                var rotation = 0f
                var pan = Offset.Zero
                var pastTouchSlop = false
                var lockRotation = false
                val touchSlop = viewConfiguration.touchSlop

                var eventCount = 0
                // Every gesture starts the path at the mapped down point, even outside draw mode;
                // the path is reset at the end either way. For example, a touch at (300, 500) with
                // the box at (100, 200) and scale 2 maps to (100, 150).
                val firstDown = awaitFirstDown(requireUnconsumed = true)
                isDraw = true
                calculateCoordinatesImage(
                    e = firstDown.position, scale = zoomableState.scale.value, trans = -trans
                )
                mPath.moveTo(lastTouchX.toFloat(), lastTouchY.toFloat())
                mX = lastTouchX.toFloat()
                mY = lastTouchY.toFloat()
                do {
                    var isTouched = false
                    val event = awaitPointerEvent()
                    // A change already consumed by another handler ends the loop after this event.
                    val canceled = event.changes.any { it.isConsumed }

                    if (model.isModeDraw) {
                        // A stroke grows only while exactly one pointer is down and no second
                        // finger has come in during this gesture; once isDraw is false, lifting
                        // back to one finger does not resume it.
                        if (isDraw && event.changes.size == 1) {
                            isTouched = true
                            val firstDownChange = event.changes.firstOrNull { it.id == firstDown.id }
                            if (firstDownChange != null){
                                centroid.value = firstDownChange.position
                                calculateCoordinatesImage(
                                    e = centroid.value,
                                    scale = zoomableState.scale.value,
                                    trans = -trans
                                )
                                // Example: last end (10, 10) and new point (13, 16) give dy = 6 ≥
                                // 4, so a segment is added.
                                val dx = abs(lastTouchX - mX)
                                val dy = abs(lastTouchY - mY)
                                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                                    // The previous point is the control point and the midpoint is
                                    // the end, which smooths corners; with the numbers above, the
                                    // curve ends at (11.5, 13).
                                    mPath.quadraticBezierTo(
                                        mX,
                                        mY,
                                        (lastTouchX + mX) / 2,
                                        (lastTouchY + mY) / 2
                                    )
                                    mX = lastTouchX.toFloat()
                                    mY = lastTouchY.toFloat()
                                }
                            }
                        }
                    }

                    if (event.changes.size > 1){
                        isDraw = false
                        if(!canceled){
                            val zoomChange = event.calculateZoom()
                            val rotationChange = event.calculateRotation()
                            val panChange = event.calculatePan()

                            // Until the slop is crossed, changes build up and are turned into
                            // pixel distances. For example, zoom 1.05 with centroid size 200 gives
                            // 10 px, and rotation in degrees becomes arc length at that radius.
                            if (!pastTouchSlop) {
                                zoom *= zoomChange
                                rotation += rotationChange
                                pan += panChange
                                val centroidSize = event.calculateCentroidSize(useCurrent = false)
                                val zoomMotion = abs(1 - zoom) * centroidSize
                                val rotationMotion = abs(rotation * PI.toFloat() * centroidSize / 180f)
                                val panMotion = pan.getDistance()
                                if (zoomMotion > touchSlop ||
                                    rotationMotion > touchSlop ||
                                    panMotion > touchSlop
                                ) {
                                    pastTouchSlop = true
                                    // Rotation is locked only under LOCK_ROTATION_ON_ZOOM_PAN, and
                                    // only when the rotation had not itself crossed the slop.
                                    lockRotation = zoomableState.rotationBehavior == ZoomableState.Rotation.LOCK_ROTATION_ON_ZOOM_PAN && rotationMotion < touchSlop
                                }
                            }

                            if (pastTouchSlop) {
                                val centroid = event.calculateCentroid(useCurrent = false)
                                val effectiveRotation = if (lockRotation) 0f else rotationChange
                                // effectiveRotation only decides whether a call is made; the
                                // rotation passed on is the literal 0f.
                                if (effectiveRotation != 0f ||
                                    zoomChange != 1f ||
                                    panChange != Offset.Zero
                                ) {
                                    onTransformGesture(
                                        zoomableState,
                                        coroutineScope,
                                        composableCenter,
                                        transformOffset,
                                        centroid,
                                        panChange,
                                        zoomChange,
                                        0f
                                    )
                                }
                                // Moved pointers are consumed so handlers that run after this one
                                // see the movement as taken.
                                event.changes.forEach {
                                    if (it.positionChanged()) {
                                        it.consume()
                                    }
                                }
                            }
                        }

                        // Multi-touch events keep the loop going past the event-count limit.
                        isTouched = true
                    }

                    // Without a drawing or multi-touch event, the loop ends after five events
                    // while a finger is still down. With one finger outside draw mode, this hands
                    // control to the drag code below.
                    eventCount++
                } while (
                    !canceled &&
                    event.changes.any { it.pressed } &&
                    ( (eventCount <= 4) || isTouched )
                )
                // A stroke is saved only if it stayed single-finger, draw mode is on and lines are
                // shown; it is copied because mPath is reset next.
                if (isDraw && model.isModeDraw && model.showMode != SHOW_PICTURE) {
                    val path = Path()
                    path.addPath(mPath)
                    model.addNewPath(
                        Line(
                            path = path,
                            width = model.widthBrush.value,
                            color = model.currentColor,
                            isEraser = model.isEraser
                        )
                    )
                }
                mPath.reset()
                isDraw = false
                centroid.value = Offset.Zero

                // Each slop wait consumes moved changes and keeps the overshoot; the wait repeats
                // only while a change comes back unconsumed.
                if (!model.isModeDraw){
                    var overSlop = Offset.Zero
                    var drag: PointerInputChange?
                    do {
                        drag = awaitTouchSlopOrCancellation(firstDown.id) { change, over ->
                            if (change.positionChange() != Offset.Zero) change.consume()
                            overSlop = over
                        }
                    } while (drag != null && !drag.isConsumed)
                    // A non-null drag means the slop was crossed before the finger lifted.
                    if (!model.isModeDraw && drag != null) {
                        offsetX.value = Offset.Zero
                        // Near scale 1 (0.92 to 1.08), dragging feeds offsetX and leaves the
                        // content in place. Otherwise it pans the state: the overshoot goes
                        // through transform, and later moves are added straight to its offset.
                        if (zoomableState.scale.value in 0.92f..1.08f) {
                            offsetX.value += overSlop
                        } else {
                            coroutineScope.launch {
                                zoomableState.transform {
                                    transformBy(1f, overSlop, 0f)
                                }
                            }
                        }
                        drag(drag.id) {
                            if (zoomableState.scale.value in 0.92f..1.08f) {
                                offsetX.value += it.positionChange()
                            } else {
                                zoomableState.offset.value += it.positionChange()
                            }
                            if (it.positionChange() != Offset.Zero) it.consume()
                        }
                    }
                }
            }
        }
    ){
        Box(
            modifier = Modifier
                .clip(RectangleShape)
                .offset {
                    // The offset is applied before the graphicsLayer, so the translation is not
                    // scaled.
                    IntOffset(
                        x = zoomableState.offset.value.x.roundToInt(),
                        y = zoomableState.offset.value.y.roundToInt()
                    )
                }
                .graphicsLayer(
                    scaleX = zoomableState.scale.value,
                    scaleY = zoomableState.scale.value,
                    rotationZ = zoomableState.rotation.value
                )
                .onGloballyPositioned {
                    trans = it.positionInParent()

                    // The box center is taken to window coordinates, then back into the parent's
                    // coordinates; with no parent it falls back to zero.
                    val center = it.localToWindow(Offset(x = it.size.width / 2f, y = it.size.height / 2f))
                    val localPosition = it.parentLayoutCoordinates?.windowToLocal(center) ?: Offset.Zero
                    composableCenter.value = localPosition
                }
        ) {
            // SHOW_ALL shows content and lines, SHOW_DRAW only lines, and SHOW_PICTURE only content.
            if (model.showMode == SHOW_ALL || model.showMode == SHOW_PICTURE) Content()
            if (model.showMode == SHOW_ALL || model.showMode == SHOW_DRAW){
                // Alpha below 1 draws the canvas in its own layer, so BlendMode.Clear strokes
                // erase only earlier strokes and not the content underneath.
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer(alpha = 0.99f),
                    onDraw = {

                        for (i in 0..(model.mListLines.size-1-model.indexUndo)) {
                            // Draws all lines except the last indexUndo: with 5 lines and
                            // indexUndo 2, indices 0 to 2 are drawn; an empty list with indexUndo
                            // 0 draws nothing.
                            drawPath(
                                path = model.mListLines[i].path,
                                color = model.mListLines[i].color,
                                blendMode = if (model.mListLines[i].isEraser) BlendMode.Clear else DrawScope.DefaultBlendMode,
                                style = Stroke(
                                    width = model.mListLines[i].width.dp.toPx(),
                                    cap = StrokeCap.Round
                                )
                            )
                        }

                        drawPath(
                            path = mPath,
                            color = model.currentColor,
                            blendMode = if (model.isEraser) BlendMode.Clear else DrawScope.DefaultBlendMode,
                            style = Stroke(width = model.widthBrush.value.dp.toPx(), cap = StrokeCap.Round)
                        )
                        // Reading the centroid state makes the canvas redraw while a stroke is drawn
                        centroid.value.x
                        centroid.value.y
                    }
                )
            }
        }
    }

}

/**
 * Computes an offset that keeps the point under the centroid fixed while zooming. With rotation 0
 * the result is oldOffset + pan + (1 − zoom)·v, where v is the centroid relative to
 * composableCenter. For example, v = (100, 0), zoom 2 and no pan or old offset give (−100, 0).
 */
private fun onTransformGesture(
    zoomableState: ZoomableState,
    scope: CoroutineScope,
    composableCenter: MutableState<Offset>,
    transformOffset: MutableState<Offset>,
    centroid: Offset,
    pan: Offset,
    zoom: Float,
    rotationChange: Float
) {
    val rotation = if (zoomableState.rotationBehavior == ZoomableState.Rotation.DISABLED) 0f else rotationChange
    val oldOffset = zoomableState.offset.value
    val newOffset = oldOffset + pan
    val centroidX = centroid.x - composableCenter.value.x
    val centroidY = centroid.y - composableCenter.value.y

    // atan only returns angles between −90° and 90°, so flipping the length's sign for a centroid
    // left of center (or directly above or below it) points the vector back the right way.
    val signX = if (centroidX > 0) 1 else -1
    val c = sqrt(centroidX * centroidX + centroidY * centroidY) * signX * zoom
    val a = atan(centroidY / centroidX)
    val correctionTheta = (rotation * (PI / 180))
    val theta = a + correctionTheta

    val dx = (c * cos(theta)).toFloat()
    val dy = (c * sin(theta)).toFloat()
    val oldRotatedCoor = composableCenter.value - newOffset
    val newRotatedCoor = Offset(
        x = dx,
        y = dy
    )
    // Expands to newOffset + v − zoom·v when there is no rotation.
    val actualOffset = centroid - oldRotatedCoor - newRotatedCoor
    transformOffset.value = actualOffset

    // The offset delta is taken when the transform runs, against the state's offset at that
    // moment.
    scope.launch {
        zoomableState.transform {
            transformBy(zoom, transformOffset.value - zoomableState.offset.value, rotation)
        }
    }
}


/**
 * Maps a touch to content coordinates by adding trans (callers pass the negated box position) and
 * dividing by scale. The result is truncated toward zero and made non-negative. It returns
 * nothing; it writes lastTouchX and lastTouchY instead.
 */
@RequiresApi(Build.VERSION_CODES.N)
private fun calculateCoordinatesImage(e: Offset, scale: Float, trans: Offset) {
    val axisX = e.x + trans.x
    val axisY = e.y + trans.y

    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
        val location = IntArray(2)
        lastTouchX = ((axisX + location[0])/scale).toInt()
        lastTouchY = ((axisY + location[1])/scale).toInt()
    } else {
        lastTouchX = (axisX/scale).toInt()
        lastTouchY = (axisY/scale).toInt()
    }
    lastTouchX = abs(lastTouchX)
    lastTouchY = abs(lastTouchY)

}
