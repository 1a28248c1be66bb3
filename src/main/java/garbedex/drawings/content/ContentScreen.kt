/*
 * Shows a swipeable set of pictures, either from app resources or from image URLs, inside a card
 * between menu bars and an optional banner ad. ContentView shares one ContentViewModel, one
 * PagerState and a currentDrawable holder with the menus and the pager, and PagerContent creates
 * one PagerItem per image. When isModeDraw is on, paging stops, the top menu and the draw-mode
 * bottom menu appear, and each picture is wrapped in Zoomable. Each PagerItem also stores the
 * current page's drawable in currentDrawable, which the view-mode Menu receives.
 */
package garbedex.drawings.content

import android.graphics.drawable.Drawable
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import garbedex.drawings.ads.Ads
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.rememberNavController
import garbedex.drawings.ImageLibrary
import androidx.compose.foundation.background
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.colorResource
import garbedex.drawings.Constants
import garbedex.drawings.R
import garbedex.drawings.zoomable.Zoomable
import garbedex.drawings.zoomable.rememberZoomableState

/**
 * When isFromServer is false, every element of images must be an Int drawable resource id;
 * otherwise each element is appended to Constants.ADDRESS_DOWNLOAD_IMAGES to form the request
 * data.
 */
class ContentScreen(
    private val images: List<Any>,
    private val isFromServer: Boolean,
    private val navController: NavController,
    private val ads: Ads?,
    private val screenWidth: Int
) {
    @Composable
    fun ContentView() {
        // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the menus,
        // pickers and pager below all read and change the same drawing state.
        val viewModel: ContentViewModel = viewModel()
        val currentDrawable: MutableState<Drawable?> = remember {
            mutableStateOf(null)
        }
        // The two dialog flags are handed to MenuTop to open the pickers, and each picker's
        // dismiss callback resets its own flag.
        val isShowColorDialog = remember { mutableStateOf(false) }
        val isShowBrushWidthDialog = remember { mutableStateOf(false) }

        // Lets the ads back listener run before leaving the screen by popping the back stack.
        BackHandler(onBack = {
            ads?.btnBackListener?.pressBtnBack()
            navController.popBackStack()
        })

        // One pager state is shared by the pager and the menus, so the menus see and can act on
        // the page being shown.
        val pagerState: PagerState = rememberPagerState()

        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weights split the height left after the dividers, spacer and banner: in draw mode
            // the weights add up to 0.13 + 0.9 + 0.13 = 1.16, so the card gets about 78%;
            // otherwise only the bottom box adds 0.13 and the card gets about 87%.
            if (viewModel.isModeDraw) Box(Modifier.weight(.13f).background(colorResource(R.color.purple_700))) {
                MenuTop(navController, ads?.btnBackListener, isShowColorDialog, isShowBrushWidthDialog, viewModel)
            }
            // Padding scales with screen width, e.g. a width of 400 gives 400 / 40 = 10 dp on each
            // side.
            Card(
                Modifier
                    .weight(.9f)
                    .padding((screenWidth / 40).dp),
                RoundedCornerShape(3),
                elevation = 4.dp
            ) {
                PagerContent(pagerState, viewModel, currentDrawable)
            }
            Divider()
            if (viewModel.isModeDraw) Box(Modifier.weight(.13f).background(colorResource(R.color.purple_700))) {
                MenuBottom(pagerState, navController, ads?.btnBackListener, viewModel, screenWidth)
            } else Box(Modifier.weight(.13f), Alignment.Center) {
                // The view-mode menu also gets currentDrawable, the drawable of the page now
                // shown.
                Menu(pagerState, navController, ads!!.btnBackListener, screenWidth, currentDrawable, viewModel)
            }
            Divider()
            Spacer(Modifier.height(8.dp))
            ads?.BannerAds()
        }
        // The pickers are composed outside the Column, so they take no part in its weighted
        // layout.
        WidthBrushPicker(isShowBrushWidthDialog.value, viewModel) { isShowBrushWidthDialog.value = false }
        ColorPicker(isShowColorDialog.value, viewModel) { isShowColorDialog.value = false }
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    private fun PagerContent(
        pagerState: PagerState,
        viewModel: ContentViewModel,
        currentDrawable: MutableState<Drawable?>
    ) {
        // Swiping is turned off in draw mode so finger drags go to drawing instead of changing the
        // page.
        HorizontalPager(
            count = images.size,
            Modifier.fillMaxSize(),
            state = pagerState,
            userScrollEnabled = !viewModel.isModeDraw
        ) { page ->
            PagerItem(page, pagerState, currentDrawable, viewModel)
        }
    }

    @Composable
    private fun PagerItem(
        page: Int,
        pagerState: PagerState,
        currentDrawable: MutableState<Drawable?>,
        viewModel: ContentViewModel
    ) {

        val painter =
            if (!isFromServer) painterResource(images[page] as Int)
            else rememberAsyncImagePainter(ImageRequest.Builder(LocalContext.current)
                .data(Constants.ADDRESS_DOWNLOAD_IMAGES + images[page]).build())

        // Every composed item writes the drawable of pagerState.currentPage, not of its own page,
        // so currentDrawable follows whichever page is current.
        if (isFromServer) {
            // Invisible image that loads the current page so its drawable can be stored
            val currentPagePainter = rememberAsyncImagePainter(ImageRequest.Builder(LocalContext.current)
                .data(Constants.ADDRESS_DOWNLOAD_IMAGES + images[pagerState.currentPage]).build())

            val state = currentPagePainter.state
            val modifier = Modifier
                .fillMaxSize()
                .alpha(0f)

            // Until the request succeeds, currentDrawable keeps its previous value, which is null
            // before the first load.
            if (state is AsyncImagePainter.State.Success) {
                currentDrawable.value = state.result.drawable
            }
            // Keeps currentPagePainter in the layout so its request runs, while alpha 0 keeps it
            // hidden under the page image.
            Image(painter = currentPagePainter, contentDescription = null, modifier = modifier)

        } else {
            // For local images the drawable is loaded synchronously from the resource id, so
            // currentDrawable is set on the first composition.
            val drawable =
                ContextCompat.getDrawable(LocalContext.current, images[pagerState.currentPage] as Int)!!
            currentDrawable.value = drawable
        }

        // Wrapping the image in a lambda lets the same content be shown either directly or as
        // Zoomable's content.
        val image: @Composable () -> Unit = {
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
        // In draw mode one finger draws over the picture, and two fingers zoom and pan it.
        if (viewModel.isModeDraw) {
            Zoomable(rememberCoroutineScope(), rememberZoomableState(), model = viewModel) { image() }
        } else image()
    }

}

@Preview
@Composable
private fun ContentScreenPreview() {
    // ads is null, so this preview renders with no Ads; width comes from the preview's
    // screen dp.
    ContentScreen(
        images = ImageLibrary().getImages(0,false),
        isFromServer = false,
        navController = rememberNavController(),
        ads = null,
        screenWidth = LocalConfiguration.current.screenWidthDp,
    ).ContentView()

}
