// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.common), an ad service that is not rebuilt:
// only the members that garbedex.drawings.ads calls. No network and no ad content: a load reports
// its result later on the main thread (loaded, unless a test sets MobileAds.failLoads).
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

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

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestError

interface ImpressionData
