package garbedex.drawings.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.rememberNavController
import garbedex.drawings.ImageLibrary

@Preview
@Composable
private fun ContentScreenPreview() {
    // viewModel is null, so this preview renders with no ViewModel; width comes from the preview's
    // screen dp.
    ContentScreen(
        listImage = ImageLibrary().getImages(0,false),
        isOpenImage = false,
        navController = rememberNavController(),
        viewModel = null,
        screenWidth = LocalConfiguration.current.screenWidthDp,
    ).ContentView()

}
