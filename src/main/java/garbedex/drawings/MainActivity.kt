/*
 * Starts the app and builds one ImageLibrary, one Ads instance and one activity-scoped view model,
 * all shared by every screen. Before any UI appears, it preloads an interstitial, fills the
 * model's lists from the library and starts the server requests. A Compose NavHost then runs
 * splash, list and content screens. The content route carries a flag and a JSON image list in its
 * path, and the flag chooses how that JSON is decoded.
 */
package garbedex.drawings

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.platform.LocalConfiguration
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import garbedex.drawings.ads.Ads
import garbedex.drawings.content.ContentScreen

const val TAG = "aaabbb"

class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity, so it outlives recreation, but onCreate runs again then: both lists
     * are reassigned from the library and connectServer is called again.
     */
    private val model: MyViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val library = ImageLibrary()
        val ads = Ads(this)
        ads.loadingInterstitial()
        // Set before connectServer because serverImages prepends its entries to whatever
        // listImages holds when it runs.
        model.listImages.value = library.imagesMenu
        model.listRecommended.value = library.getRecommendedList(this)
        model.connectServer(packageName, library)

        setContent {
            MaterialTheme {
                val navController = rememberNavController()
                val screenWidth = LocalConfiguration.current.screenWidthDp
                NavHost(navController, startDestination = "splash_screen") {
                    composable("splash_screen") { SplashScreen().Content(navController) }
                    composable("list_screen") { ListView(navController, library, model, screenWidth) }
                    // toBoolean gives true only for the text "true" in any case, so a missing or
                    // other value decodes the list as drawable ids.
                    composable("content_screen/{isFromServer}/{images}") { entry ->
                        val isFromServer = entry.arguments?.getString("isFromServer").toBoolean()
                        // Built-in pictures are drawable ids, the server's are file names.
                        val type = if (isFromServer) Array<String>::class.java else Array<Int>::class.java
                        // The images segment must be a JSON array, for example
                        // content_screen/false/[12,34] yields listOf(12, 34).
                        val images = Gson().fromJson(entry.arguments?.getString("images"), type).toList()
                        ContentScreen(images, isFromServer, navController, ads, screenWidth).ContentView()
                    }
                }
            }
        }
    }
}
