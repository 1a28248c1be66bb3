/*
 * Tests the Ads class under Robolectric, where ad loads and dismissals report later on the main
 * thread, so each test runs idle() or waitForIdle before it checks anything. field() reads private
 * members of Ads and of its Google and Yandex parts by reflection, so these tests rely on the
 * names countAd, adsGoogle, adsYandex, mInterstitialAdGoogle and mInterstitialAdYa.
 * GoogleAds.failLoads is static state that makes every later Google load fail, and loadAgain
 * clears it after each test. The banner tests walk the window's view tree to see which provider's
 * view is attached.
 */
package garbedex.drawings.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import android.content.res.Configuration
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.google.android.gms.ads.AdView
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.android.gms.ads.MobileAds as GoogleAds

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @After
    fun loadAgain() {
        // failLoads lives in an object and outlasts this test instance, so without this reset the
        // next test would start with failing Google loads.
        GoogleAds.failLoads = false
    }

    /**
     * Runs the work queued on the main looper, such as load results and the dismiss callback,
     * which otherwise stays queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * getDeclaredField looks only at the object's own class, so a renamed field or one inherited
     * from a superclass throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /** A shown interstitial sets Ads' press count back to 0. */
    private fun pressShowsAd(ads: Ads): Boolean {
        ads.btnBackListener.pressBtnBack()
        // The count is read before idle() runs the queued dismiss callback, so it reflects the
        // press alone.
        val shown = ads.field("countAd") == 0
        idle()
        return shown
    }

    /**
     * Depth-first list of the view and all of its descendants, so an AdView nested anywhere under
     * decorView is found.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun interstitialOnFirstPressThenEverySecond() {
        val ads = Ads(rule.activity)
        ads.loadingInterstitial()
        idle()
        // Presses 1 and 3 show an interstitial and presses 2 and 4 do not.
        assertEquals(listOf(true, false, true, false), List(4) { pressShowsAd(ads) })
    }

    @Test
    fun interstitialFallsBackToYandexWhenGoogleFails() {
        // Set before Ads is built so that its first Google load already reports failure.
        GoogleAds.failLoads = true
        val ads = Ads(rule.activity)
        ads.loadingInterstitial()
        idle()
        // Google's slot stays null while Yandex holds a loaded interstitial, and the first press
        // must then show the Yandex one.
        assertNull(ads.field("adsGoogle")!!.field("mInterstitialAdGoogle"))
        assertNotNull(ads.field("adsYandex")!!.field("mInterstitialAdYa"))
        assertTrue(pressShowsAd(ads))
    }

    @Test
    fun bannerIsGoogles() {
        val ads = Ads(rule.activity)
        // The configuration is kept in state, so giving it a new value recomposes BannerAds.
        val configuration = mutableStateOf(Configuration(rule.activity.resources.configuration))
        rule.setContent { CompositionLocalProvider(LocalConfiguration provides configuration.value) { ads.BannerAds() } }
        rule.waitForIdle()
        // a recomposition keeps the loaded banner and asks for no new one, which would now fail
        GoogleAds.failLoads = true
        // A copy with a different fontScale is a new LocalConfiguration value, which recomposes
        // BannerAds while Google loads now fail.
        configuration.value = Configuration(configuration.value).apply { fontScale = 2f }
        rule.waitForIdle()
        val shown = views(rule.activity.window.decorView)
        assertTrue(shown.any { it is AdView } && shown.none { it is BannerAdView })
    }

    @Test
    fun bannerSwitchesToYandexWhenGoogleFails() {
        GoogleAds.failLoads = true
        val ads = Ads(rule.activity)
        rule.setContent { ads.BannerAds() }
        rule.waitForIdle()
        val shown = views(rule.activity.window.decorView)
        // With Google failing from the start, only the Yandex banner view may be attached.
        assertTrue(shown.any { it is BannerAdView } && shown.none { it is AdView })
    }
}
