/*
 * Wraps the Yandex Mobile Ads SDK in the same way as AdsGoogle: it initializes the SDK, creates a
 * flexible-size banner view, and loads and shows one interstitial held in mInterstitialAdYa.
 * Interstitial load, show and dismissal events go to the AdsListener, so Ads decides what to load
 * after a failure or a dismissal.
 */
package garbedex.drawings.ads

import android.content.Context
import android.view.View
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import garbedex.drawings.R

@Suppress("DEPRECATION")
class AdsYandex(val context: Context, val adsListener: AdsListener) {

    var mInterstitialAdYa: InterstitialAd? = null

    init {
        MobileAds.initialize(context) {}
    }

    /**
     * Width and height are the dp values from BannerAds, so the Yandex banner fills the same slot
     * as the Google one.
     */
    fun loadBannerYandex(width: Int, height: Int): View {
        val yandexBanner = BannerAdView(context)
        val adRequest = AdRequest.Builder().build()
        yandexBanner.loadAd(adRequest)
        yandexBanner.setAdUnitId(
            yandexBanner.context.getString(R.string.bannerYa)
        )
        yandexBanner.setAdSize(AdSize.flexibleSize(width, height))
        return yandexBanner
    }

    fun loadingInterstitialAdYa() {
        val adRequest = AdRequest.Builder().build()
        val adUnitId = context.getString(R.string.interstitialAdYa)

        // Each call replaces any held ad with a new instance, so the field is non-null from here
        // on while the load runs, and only a load failure clears it.
        mInterstitialAdYa = InterstitialAd(context)
        mInterstitialAdYa?.adUnitId = adUnitId
        mInterstitialAdYa?.setInterstitialAdEventListener(object : InterstitialAdEventListener {
            override fun onAdLoaded() {
                adsListener.onLoadedInterstitialYa()
            }

            override fun onAdFailedToLoad(p0: AdRequestError) {
                mInterstitialAdYa = null
                adsListener.onFailedToLoadInterstitialYa()
            }

            override fun onAdShown() {
                adsListener.onAdShowedFullScreenYa()
            }

            // Dismissal only notifies the listener; the field keeps the shown ad, and Ads then
            // starts a Google load.
            override fun onAdDismissed() {
                adsListener.onDismissedInterstitialYa()
            }

            override fun onAdClicked() {
            }

            override fun onLeftApplication() {
            }

            override fun onReturnedToApplication() {
            }

            override fun onImpression(p0: ImpressionData?) {
            }
        })
        mInterstitialAdYa?.loadAd(adRequest)
    }

    fun showInterstitialYa() {
        if (mInterstitialAdYa != null) {
            mInterstitialAdYa?.show()
        } else {
            // With nothing held, the call starts a load and shows nothing now.
            loadingInterstitialAdYa()
        }
    }
}
