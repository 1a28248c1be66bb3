/*
 * Wraps Google Mobile Ads: it initializes the SDK, builds a banner view and starts its load, and
 * loads and shows one interstitial held in mInterstitialAdGoogle. Load results and show events go
 * to the AdsListener given at construction. When a shown ad is dismissed, it is dropped and the
 * next load starts here without going through the listener.
 */
package garbedex.drawings.ads

import android.app.Activity
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import garbedex.drawings.R

@Suppress("DEPRECATION")
class AdsGoogle(private val context: Activity, private val adsListener: AdsListener) {

    private var isYandexFullScreen = false
    var mInterstitialAdGoogle: InterstitialAd? = null

    init {
        MobileAds.initialize(context) { }
    }

    fun loadingInterstitial() {
        isYandexFullScreen = false
        loadingInterstitialAdGoogle()
    }

    /**
     * The view is returned with its load already started, and the caller attaches its own
     * AdListener to learn the result.
     */
    fun loadBannerGoogle(adSize: AdSize): View {
        val adView = AdView(context)
        adView.adUnitId = context.getString(R.string.bannerGoogle)
        adView.adSize = adSize
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        return adView
    }
    
    fun loadingInterstitialAdGoogle() {
        val id = context.getString(R.string.interstitialAdGoogle)
        val adRequest = AdRequest.Builder().build()
        // The load is asynchronous, so mInterstitialAdGoogle stays as it was until a callback
        // runs; a failure clears it and tells the listener, which in Ads starts a Yandex load.
        InterstitialAd.load(
            context, id, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAdGoogle = null
                    adsListener.onFailedToLoadInterstitialGoogle()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAdGoogle = interstitialAd
                    isYandexFullScreen = false
                    adsListener.onLoadedInterstitialGoogle()
                }
            })
    }

    fun showInterstitialGoogle() {
        if (mInterstitialAdGoogle != null) {
            // The callback is set before show so that dismissal and failure are caught; both clear
            // the field, so a shown ad is not held for a second show.
            mInterstitialAdGoogle?.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mInterstitialAdGoogle = null
                        loadingInterstitialAdGoogle()
                    }

                    override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                        mInterstitialAdGoogle = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        adsListener.onAdShowedFullScreenGoogle()
                    }
                }
            mInterstitialAdGoogle?.show(context)
        } else {
            // With nothing loaded, the call only starts a load and shows nothing now.
            loadingInterstitialAdGoogle()
        }
    }
}
