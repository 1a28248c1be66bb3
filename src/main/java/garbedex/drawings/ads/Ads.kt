/*
 * Shows an adaptive banner, and interstitials on back presses, trying Google's network first and
 * Yandex's after a Google load fails. AdsGoogle and AdsYandex each hold one interstitial and
 * report events back here through AdsListener, which picks what to load next. In BannerAds a
 * remembered state moves from LOADING to GOOGLE or YANDEX when the Google banner's load ends, and
 * that state selects the view shown. btnBackListener counts back presses and shows whichever
 * interstitial is held.
 */
package garbedex.drawings.ads

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

// Which banner is shown: none yet, Google's, or Yandex's as fallback
const val LOADING = 0
const val GOOGLE = 1
const val YANDEX = 2

class Ads (private val activity: Activity) : AdsListener {
    private val adsGoogle = AdsGoogle(activity, this)
    private val adsYandex = AdsYandex(activity, this)

    val isLoadedInterstitialAd: Boolean = adsGoogle.mInterstitialAdGoogle != null
    private var countAd = 1

    fun loadingInterstitial() {
        adsGoogle.loadingInterstitial()
    }

    @Composable
    fun BannerAds() {
        val screenWidthDp = LocalConfiguration.current.screenWidthDp

        // Google's adaptive height for the screen width also sizes the slot and the Yandex banner,
        // so the slot keeps one height whichever network fills it.
        val adSizeGoogle = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, screenWidthDp)
        val adHeightDp = adSizeGoogle.height

        val loadedBanner = remember { mutableStateOf(LOADING)  }

        // Built once and remembered, with its load already started. Its result arrives later
        // through the listener set below.
        val googleBanner = remember { adsGoogle.loadBannerGoogle(adSizeGoogle) as AdView }
        // Either load result writes the state, which recomposes this function and swaps the empty
        // box for a view; a Google failure is what leads to the Yandex banner being requested.
        googleBanner.adListener = object: AdListener() {
            override fun onAdLoaded() {
                loadedBanner.value = GOOGLE
            }
            override fun onAdFailedToLoad(adError : LoadAdError) {
                loadedBanner.value = YANDEX
            }
        }
        Column(modifier = Modifier
            .fillMaxWidth()
            .height(adHeightDp.dp)
            .background(Color.White),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally) {

            if(loadedBanner.value == GOOGLE) {
                AndroidView(factory = { context ->
                    googleBanner.apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                })

            } else if(loadedBanner.value == YANDEX) {
                AndroidView(factory = { context ->
                    adsYandex.loadBannerYandex(screenWidthDp, adHeightDp).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                })
            }
        }
    }

    val btnBackListener: BtnBackListener = object : BtnBackListener {
        override fun pressBtnBack() {
            // This load is not awaited, so the current press can only show an ad that is already
            // held.
            if (adsGoogle.mInterstitialAdGoogle == null && adsYandex.mInterstitialAdYa == null) {
                adsGoogle.loadingInterstitialAdGoogle()
            }
            // countAd starts at 1 and a shown ad resets it to 0: the first press makes 2 and
            // shows, the next press makes 1 and shows nothing, and the press after makes 2 and
            // shows again.
            countAd++
            if(countAd > 1) {
                if (adsGoogle.mInterstitialAdGoogle != null) {
                    adsGoogle.showInterstitialGoogle()
                } else {
                    if (adsYandex.mInterstitialAdYa != null) {
                        adsYandex.showInterstitialYa()
                    }
                }
            }
        }
    }

    /**
     * A Google interstitial failure falls back to loading a Yandex one.
     */
    override fun onFailedToLoadInterstitialGoogle() {
        adsYandex.loadingInterstitialAdYa()
    }

    override fun onLoadedInterstitialGoogle() {}

    override fun onDismissedInterstitialGoogle() {
        adsGoogle.loadingInterstitial()
    }

    override fun onAdShowedFullScreenGoogle() {
        countAd = 0
    }

    override fun onLoadedInterstitialYa() {}

    /**
     * After a Yandex interstitial closes, loading returns to Google first.
     */
    override fun onDismissedInterstitialYa() {
        adsGoogle.loadingInterstitial()
    }

    override fun onAdShowedFullScreenYa() {
        countAd = 0
    }

    override fun onFailedToLoadInterstitialYa() {
    }
}
