/*
 * Holds the Compose state the screens read and fills it from the network. connectServer builds a
 * listener whose callbacks write into these states and into the passed ImageLibrary, then sends
 * both server requests. Each recommended reply replaces its list whole. Server pictures are
 * numbered, stored in library.listServer and added in front of the current image list.
 */
package garbedex.drawings

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import java.util.Locale
import garbedex.drawings.network.Server
import garbedex.drawings.network.ServerListener
import garbedex.drawings.network.dto.Picture
import garbedex.drawings.network.dto.Recommended
import garbedex.drawings.pojo.Image

class MyViewModel : ViewModel() {
    /**
     * MutableState makes any composable that reads value recompose when a callback assigns it.
     */
    val listRecommended: MutableState<List<Recommended>> = mutableStateOf<List<Recommended>>(emptyList())
    val listImages: MutableState<List<Image>> = mutableStateOf<List<Image>>(emptyList())

    // Подключение к серверу для загрузки данных
    fun connectServer(packageName: String, library: ImageLibrary) {
        val serverListener = object : ServerListener {
            override fun setRecommendedList(list: List<Recommended>) {
                Log.i(TAG, "setRecommendedList: ")
                listRecommended.value = list
            }

            override fun serverImages(list: List<Picture>) {
                Log.i(TAG, "serverImages: ")
                // A picture's index is its position in the server's list; its grid entry opens it.
                list.forEachIndexed { index, picture -> picture.index = index }
                library.listServer = list
                // With pictures p0 and p1 and a current list [m1, m2], the result is [p0, p1, m1,
                // m2], and each Image gets a one-element category list. A repeated reply prepends
                // again without removing earlier server entries.
                listImages.value = list.map { Image(it.previewName, listOf(it.categories), it.index) } + listImages.value
            }
        }

        val server = Server(serverListener)
        // ISO language code of the device's default locale, such as en, sent with the
        // recommended-list request.
        val language = Locale.getDefault().language
        server.connectRecommended(packageName, language)
        server.connectImages(packageName)
    }
}
