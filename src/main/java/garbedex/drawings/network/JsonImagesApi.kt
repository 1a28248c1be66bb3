/*
 * Retrofit endpoint: GET "get" with an androidPackage query, returning a list of pictures.
 */
package garbedex.drawings.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import garbedex.drawings.network.dto.Picture

interface JsonImagesApi {

    @GET("get")
    fun getPictures(@Query("androidPackage") androidPackage: String) : Call<List<Picture>>
}
