/*
 * Retrofit endpoint: GET "get" with appLink and lang query parameters, returning a list of
 * recommended entries.
 */
package garbedex.drawings.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import garbedex.drawings.network.dto.Recommended

interface JsonRecommendedApi {

    @GET("get")
    fun getRecommended(@Query("appLink") appLink: String, @Query("lang") lang: String) : Call<List<Recommended>>

}
