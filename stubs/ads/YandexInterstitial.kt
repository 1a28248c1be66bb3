// Stand-in for Yandex Mobile Ads' interstitials (com.yandex.mobile.ads.interstitial), an ad
// service that is not rebuilt: a load reports later on the main thread, a show reports shown and
// then dismissed.
package com.yandex.mobile.ads.interstitial

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

interface InterstitialAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(p0: AdRequestError)
    fun onAdShown()
    fun onAdDismissed()
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(p0: ImpressionData?)
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    private var listener: InterstitialAdEventListener? = null

    fun setInterstitialAdEventListener(listener: InterstitialAdEventListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        MobileAds.post {
            if (MobileAds.failLoads) listener?.onAdFailedToLoad(AdRequestError())
            else listener?.onAdLoaded()
        }
    }

    fun show() {
        listener?.onAdShown()
        MobileAds.post { listener?.onAdDismissed() }
    }
}
