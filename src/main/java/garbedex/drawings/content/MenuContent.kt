/*
 * Builds the Compose menu bars for a paged drawing screen: a top toolbar for drawing tools, a
 * bottom bar for undo, redo and page stepping, and a viewing bar with share and a switch into
 * drawing mode. Every button is an ImageMenu, which is a clickable box with an icon scaled to 75
 * percent. The bars read and write shared state. ContentViewModel holds the color, eraser, show
 * mode, undo history and draw mode, MutableState flags are toggled for the color and brush width
 * dialogs, and a PagerState is moved by animated scrolls launched in a remembered coroutine scope.
 * Home buttons call the back listener before they pop the navigation back stack.
 */
package garbedex.drawings.content

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.launch
import garbedex.drawings.R
import garbedex.drawings.Utilities
import garbedex.drawings.ads.BtnBackListener
import garbedex.drawings.content.ContentViewModel.Companion.SHOW_ALL
import garbedex.drawings.content.ContentViewModel.Companion.SHOW_DRAW

@Composable
fun MenuTop(
    navController: NavController,
    btnBackListener: BtnBackListener?,
    isShowColorDialog: MutableState<Boolean>,
    isShowBrushWidthDialog: MutableState<Boolean>,
    model: ContentViewModel
) {
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // All top buttons share this modifier except the brush width button, which uses 0.9 of the
        // height instead of 0.8. aspectRatio(1f, true) sizes from the height first, so each
        // weighted slot holds a circle rather than an oval.
        val bgModifier = Modifier
            .fillMaxHeight(0.8f)
            .weight(1f)
            .aspectRatio(1f, true)
            .clip(CircleShape)
        // The listener is notified first, and only when it is not null. Then the current
        // destination is popped.
        ImageMenu(
            bgModifier.clickable {
                btnBackListener?.pressBtnBack()
                navController.popBackStack()
            }, R.drawable.button_home
        )
        // The swatch fills with model.color while erasing and with model.currentColor otherwise.
        // Its radius is a fixed 70 pixels, not dp, so its size relative to the button depends on
        // screen density. The white ring uses the same radius with a 3dp stroke.
        Canvas(modifier = bgModifier
            .clickable { isShowColorDialog.value = !isShowColorDialog.value }, onDraw =
        {
            drawCircle(if (model.isEraser) model.color else model.currentColor, radius = 70f)
            drawCircle(
                Color.White, radius = 70f,
                style = Stroke(3.dp.toPx())
            )
        })
        ImageMenu(
            Modifier
                .fillMaxHeight(0.9f)
                .weight(1f)
                .aspectRatio(1f, true)
                .clip(CircleShape)
                .clickable { isShowBrushWidthDialog.value = !isShowBrushWidthDialog.value },
            R.drawable.wave
        )
        // The icon shows the tool a tap switches to: pencil while erasing, eraser otherwise.
        ImageMenu(
            bgModifier.clickable { model.setErase(!model.isEraser) },
            if (model.isEraser) R.drawable.pencil else R.drawable.eraser
        )
        // Icon follows showMode: SHOW_ALL shows eye_hide, SHOW_DRAW shows picture, and any other
        // value shows eye.
        ImageMenu(
            bgModifier.clickable { model.changeShowMode() },
            when (model.showMode) {
                SHOW_ALL -> R.drawable.eye_hide
                SHOW_DRAW -> R.drawable.picture
                else -> R.drawable.eye
            }
        )
    }
}

@Composable
fun MenuBottom(
    pagerState: PagerState,
    navController: NavController,
    btnBackListener: BtnBackListener?,
    model: ContentViewModel,
    screenWidth: Int,
) {
    // This scope is tied to the composable, so a page animation started by a click is cancelled if
    // the bar leaves composition.
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val bgModifier = Modifier
            .fillMaxHeight(0.8f)
            .weight(1f)
            .clip(CircleShape)
        // The button is disabled on page 0, so currentPage - 1 never goes negative.
        ImageMenu(
            bgModifier.clickable(enabled = pagerState.currentPage > 0) {
                coroutineScope.launch {
                    pagerState.animateScrollToPage(pagerState.currentPage - 1)
                }
            }, R.drawable.button_left
        )
        ImageMenu(
            bgModifier.clickable { model.undo() },
            R.drawable.undo2
        )
        // The counter is 1-based, so page index 2 of 5 reads "3/5". The font size scales with
        // screenWidth; for example, 396 / 11 gives 36 sp.
        Text(
            "${pagerState.currentPage + 1}/${pagerState.pageCount}",
            Modifier.weight(1.2f),
            Color.White,
            fontSize = (screenWidth / 11).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        ImageMenu(
            bgModifier.clickable { model.redo() },
            R.drawable.redo2
        )
        // The button is enabled only below the last index. With pageCount 0 the check is 0 < -1,
        // which is false, so it stays off.
        ImageMenu(
            bgModifier.clickable(enabled = pagerState.currentPage < pagerState.pageCount - 1) {
                coroutineScope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
            },
            R.drawable.button_right
        )
    }
}

@Composable
fun Menu(
    pagerState: PagerState,
    navController: NavController,
    btnBackListener: BtnBackListener,
    screenWidth: Int,
    currentDrawable: MutableState<Drawable?>,
    model: ContentViewModel
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // This one color fills every button background in this bar and also colors the page counter
    // text.
    val col700 = colorResource(R.color.purple_700)
    Row(
        Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.8f)
            .padding(horizontal = 8.dp, vertical = 0.dp)
            , horizontalArrangement = Arrangement.spacedBy(8.dp)
        , verticalAlignment = Alignment.CenterVertically
    ) {
        // Unlike the top bar, there is no aspectRatio here, so each button's shape follows its
        // weighted width and 0.7 height.
        val bgModifier = Modifier
            .fillMaxHeight(0.7f)
            .weight(1f)
            .clip(CircleShape)
            .background(col700)
        ImageMenu(
            bgModifier.clickable(enabled = pagerState.currentPage > 0) {
                coroutineScope.launch {
                    pagerState.animateScrollToPage(pagerState.currentPage - 1)
                }
            }, R.drawable.button_left
        )
        ImageMenu(
            bgModifier.clickable {
                btnBackListener.pressBtnBack()
                navController.popBackStack()
            }, R.drawable.button_home
        )
        // Here the divisor is 13 and the weight is 1.3, so a screenWidth of 390 gives 30 sp.
        Text(
            "${pagerState.currentPage + 1}/${pagerState.pageCount}",
            Modifier.weight(1.3f),
            col700,
            fontSize = (screenWidth / 13).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        ImageMenu(
            bgModifier
                .clickable{
                    // A tap does nothing while no drawable is loaded into currentDrawable.
                    currentDrawable.value?.let { Utilities.clickButtonShare(context, it) }
                },
            R.drawable.button_share
        )
        ImageMenu(
            bgModifier.clickable(enabled = pagerState.currentPage < pagerState.pageCount - 1) {
                coroutineScope.launch {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                }
            },
            R.drawable.button_right
        )
        // This button only sets isModeDraw on the model; it makes no page or navigation change.
        ImageMenu(bgModifier.clickable { model.isModeDraw = true }, R.drawable.pencil)
    }
}


/**
 * The caller's modifier supplies the size, clipping, background and click handling. The icon fills
 * 75 percent of the box in each axis, centered, which leaves a margin inside the circle. It is
 * drawn with no content description.
 */
@Composable
private fun ImageMenu(modifier: Modifier, resId: Int) {

    Box(modifier, contentAlignment = Alignment.Center)
    {
        Image(
            painter = painterResource(id = resId),
            modifier = Modifier.fillMaxSize(0.75f),
            contentDescription = null
        )
    }

}
