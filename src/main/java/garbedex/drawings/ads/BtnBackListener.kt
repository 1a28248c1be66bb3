/*
 * Callback through which a back press reaches Ads, which may then show an interstitial.
 */
package garbedex.drawings.ads

interface BtnBackListener {
    fun pressBtnBack()
}
