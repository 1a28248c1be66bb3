/*
 * Callback for handing fetched picture lists and recommended-app lists back to a caller.
 */
package garbedex.drawings.network

import garbedex.drawings.network.dto.Picture
import garbedex.drawings.network.dto.Recommended

interface ServerListener{

    fun serverImages(images: List<Picture>)
    fun setRecommendedList(recommended: List<Recommended>)
}
