// Stand-in for Yandex Mobile Ads' banner (com.yandex.mobile.ads.banner), an ad service that is not
// rebuilt: the banner is a plain solid-colour view.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.graphics.Color
import android.view.View
import com.yandex.mobile.ads.common.AdRequest

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        fun flexibleSize(width: Int, height: Int) = AdSize(width, height)
    }
}

class BannerAdView(context: Context) : View(context) {
    private var adUnitId: String? = null
    private var adSize: AdSize? = null

    init {
        setBackgroundColor(Color.rgb(255, 204, 0))
    }

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {}
}
