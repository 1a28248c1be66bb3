/*
 * Tests ZoomableState's transform rules through rememberZoomableState, because the state and its
 * coroutine scope exist only once setContent has composed them. run launches a suspend block on
 * the state in that scope and waits for idle, so transforms and animations have finished before
 * the assertions read scale, offset and rotation. The tests cover clamping and wrapping, a
 * transformation lambda that changes after composition, and a zoom about a point that is then
 * undone.
 */
package garbedex.drawings.zoomable

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZoomableStateTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var state: ZoomableState
    private lateinit var scope: CoroutineScope

    private fun run(block: suspend ZoomableState.() -> Unit) {
        // runOnIdle waits until composition has assigned state and scope before the block is
        // launched.
        rule.runOnIdle { scope.launch { state.block() } }
        rule.waitForIdle()
    }

    private fun remember(initialRotation: Float = 0f) = rule.setContent {
        state = rememberZoomableState(initialRotation = initialRotation)
        scope = rememberCoroutineScope()
    }

    @Test
    fun defaultTransformClampsScaleAndWrapsRotation() {
        remember(initialRotation = 170f)
        // A zoom of 10 is cut to the maximum of 4, and a rotation of 170 + 20 = 190 wraps to -170.
        run { transform { transformBy(10f, Offset(3f, 4f), 20f) } }
        assertEquals(4f, state.scale.value)
        assertEquals(Offset(3f, 4f), state.offset.value)
        assertEquals(-170f, state.rotation.value)
        // A zoom of 0.01 would take the scale below 1, so it stops at 1.
        run { transform { transformBy(0.01f, Offset.Zero, 0f) } }
        assertEquals(1f, state.scale.value)
    }

    @Test
    fun laterTransformationIsUsed() {
        val onTransformation = mutableStateOf<ZoomableState.(Float, Offset, Float) -> Unit>({ _, _, _ -> })
        rule.setContent {
            state = rememberZoomableState(onTransformation = onTransformation.value)
            scope = rememberCoroutineScope()
        }
        // The lambda is replaced after the state is remembered, and the assertion expects the
        // transform to call the newer one.
        rule.runOnIdle { onTransformation.value = { zoom, _, _ -> scale.value = zoom } }
        run { transform { transformBy(3f, Offset.Zero, 0f) } }
        assertEquals(3f, state.scale.value)
    }

    @Test
    fun doubleTapZoomsAboutThePointAndBack() {
        remember()
        // The two positions differ by 50 in x and not in y, so doubling the scale gives an offset
        // of (-50, 0).
        run { animateZoomToPosition(2f, Offset(150f, 100f), Offset(100f, 100f)) }
        assertEquals(2f, state.scale.value)
        assertEquals(Offset(-50f, 0f), state.offset.value)
        // what Zoomable's second double-tap asks for
        run { animateBy(1 / scale.value, -offset.value, -rotation.value) }
        // Multiplying by 1 / 2 and adding back the opposite offset and rotation returns the state
        // to scale 1 and offset zero.
        assertEquals(1f, state.scale.value)
        assertEquals(Offset.Zero, state.offset.value)
    }
}
