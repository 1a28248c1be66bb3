/*
 * Renders a two-column scrolling grid of drawing thumbnails over a grey vertical gradient,
 * followed by a full-width recommended section. ListView reads the current image and recommended
 * lists from the view model and hands them to LazyGrid, which lays out one ListItem per image.
 * Each ListItem chooses a bundled resource or a remote download by the runtime type of nameImage.
 * Tapping an item serializes the library's matching images to JSON and navigates to the content
 * screen with them in the route.
 */
package garbedex.drawings

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import coil.compose.SubcomposeAsyncImage
import com.google.gson.Gson
import garbedex.drawings.network.dto.Recommended
import garbedex.drawings.pojo.Image

@Composable
fun ListView(
    navController: NavController,
    library: ImageLibrary,
    model: MyViewModel,
    screenWidth: Int
) {

    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFB6B6B6),
                        Color(0xFF5C5C5C)
                    )
                )
            ),
    ) {
        // The 10.dp margin and screenWidth reach only the recommended block; the image tiles
        // ignore them.
        LazyGrid(
            10.dp,
            screenWidth,
            model.listImages.value,
            library,
            navController,
            model.listRecommended.value
        )
    }
}

@Composable
fun LazyGrid(
    margin: Dp,
    screenWidth: Int,
    imagesMenu: List<Image>,
    library: ImageLibrary,
    navController: NavController,
    listRecommended: List<Recommended>
) {

    // With two fixed columns, each tile gets half the width minus padding, and zero vertical
    // spacing keeps the rows touching.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(horizontal = 5.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // The grid position is ignored; the library lookup uses image.index instead.
        itemsIndexed(imagesMenu) { _, image ->
            ListItem(image, library, navController)
        }

        // Recommended block spans the full grid width
        item (
            span = {
                GridItemSpan(2)
            }
        ) {
            Utilities.Recommended(listRecommended, margin, screenWidth)
        }
    }
}

@Composable
private fun ListItem(
    image: Image,
    library: ImageLibrary,
    navigateController: NavController
) {
    // Bundled images are referenced by resource id, anything else comes from the server
    val isFromServer = image.nameImage !is Int
    // Both branches share this modifier, so bundled and remote tiles get the same size and tap
    // behaviour. The width is 0.75 of the height, fitted to the height constraint first, so a
    // 400px-tall cell gives a 300px-wide image.
    val imgModifier = Modifier
        .fillMaxSize()
        .aspectRatio(0.75f, matchHeightConstraintsFirst = true)
        .clickable {
            // The images are looked up only when the tile is tapped, not on every recomposition.
            val images = library
                .getImages(image.index, isFromServer)
            val imagesJson = Gson()
                .toJson(images)
            // The JSON contains quotes, braces and possibly slashes, so it is encoded to stay a
            // single route segment.
            navigateController.navigate(
                "content_screen/$isFromServer/${Uri.encode(imagesJson)}"
            )
        }

    if (isFromServer) {
        // The address is the base constant concatenated with nameImage, and a spinner shows until
        // the download finishes.
        SubcomposeAsyncImage(
            model = Constants.ADDRESS_DOWNLOAD_IMAGES + image.nameImage,
            contentDescription = null,
            modifier = imgModifier,
            loading = {
                CircularProgressIndicator()
            },
            contentScale = ContentScale.FillHeight
        )
    } else {
        // This branch runs only when nameImage is an Int, which the cast depends on. The full name
        // avoids a clash with the imported Image class.
        androidx.compose.foundation.Image(
            painter = painterResource(image.nameImage as Int),
            contentDescription = null,
            modifier = imgModifier,
            contentScale = ContentScale.FillHeight
        )
    }
}

@Preview()
@Composable
private fun ListScreenPreview() {
    val library = ImageLibrary()
    val controller = rememberNavController()
    val model: MyViewModel = viewModel()
    ListView(controller, library, model, 600)
}
