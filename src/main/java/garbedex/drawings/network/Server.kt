package garbedex.drawings.network

import android.util.Log
import garbedex.drawings.TAG
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the two servers for their lists and hands each one to the listener; a failed request or an
 * error status leaves the lists as they were.
 */
class Server(private val listener: ServerListener) {
    private val networkService = NetworkService.getInstance()

    fun connectRecommended(packageName: String, language: String) {
        networkService.getJSONApiRecommended.getRecommended(packageName, language)
            .enqueue(callback { listener.setRecommendedList(it) })
    }

    fun connectImages(packageName: String) {
        networkService.getJSONApi.getPictures(packageName).enqueue(callback { listener.serverImages(it) })
    }

    private fun <T> callback(onList: (List<T>) -> Unit) = object : Callback<List<T>> {
        override fun onResponse(call: Call<List<T>>, response: Response<List<T>>) {
            val list = response.body()
            if (response.isSuccessful && list != null) onList(list)
            else Log.e(TAG, "server: ${call.request().url} answered ${response.code()}")
        }

        override fun onFailure(call: Call<List<T>>, t: Throwable) {
            Log.e(TAG, "server: ${call.request().url} failed", t)
        }
    }
}
