// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt:
// only the members that garbedex.drawings.ads calls. No network and no ad content: a load reports
// its result later on the main thread (loaded, unless a test sets MobileAds.failLoads), a banner
// is a plain solid-colour view.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    /** Set only by a test's own call: every later load reports failure. */
    @JvmStatic
    var failLoads = false

    fun initialize(context: Context, listener: () -> Unit) {
        post(listener)
    }

    internal fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}

open class AdError

class LoadAdError : AdError()

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        fun getPortraitAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width / 8).coerceIn(50, 90))
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(p0: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    init {
        setBackgroundColor(Color.rgb(66, 133, 244))
    }

    fun loadAd(request: AdRequest) {
        MobileAds.post {
            if (MobileAds.failLoads) adListener?.onAdFailedToLoad(LoadAdError()) else adListener?.onAdLoaded()
        }
    }
}
