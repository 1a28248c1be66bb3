/*
 * Lazily builds two Gson-backed Retrofit clients, one per base address, and exposes the image and
 * recommendation APIs created from them. Instances come only from getInstance, because the
 * constructor is private.
 */
package garbedex.drawings.network

import garbedex.drawings.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkService private constructor() {

    private val retrofit:Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constants.SERVER_ADDRESS)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Second client because recommendations use their own base address.
     */
    private val retrofitRecommended:Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constants.SERVER_ADDRESS_RECOMMENDED)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val getJSONApi:JsonImagesApi by lazy {
        retrofit.create(JsonImagesApi::class.java)
    }

    val getJSONApiRecommended:JsonRecommendedApi by lazy {
        retrofitRecommended.create(JsonRecommendedApi::class.java)
    }

    companion object {

        private lateinit var networkService:NetworkService

        fun getInstance() : NetworkService {
            // Creates the instance on the first call; later calls return the same object.
            if (!this::networkService.isInitialized) {
                networkService =
                    NetworkService()
            }
            return networkService
        }
    }


}
