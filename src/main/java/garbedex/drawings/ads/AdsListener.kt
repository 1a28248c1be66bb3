/*
 * Events that AdsGoogle and AdsYandex report to Ads for interstitial load, show and dismissal.
 */
package garbedex.drawings.ads

interface AdsListener {
    fun onLoadedInterstitialGoogle()
    fun onFailedToLoadInterstitialGoogle()
    fun onDismissedInterstitialGoogle()
    fun onAdShowedFullScreenGoogle()

    fun onLoadedInterstitialYa()
    fun onFailedToLoadInterstitialYa()
    fun onDismissedInterstitialYa()
    fun onAdShowedFullScreenYa()
}
