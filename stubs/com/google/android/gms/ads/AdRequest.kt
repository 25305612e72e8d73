// Stand-in for the ad service (play-services-ads 19.x call shapes): no ad server is reached here.
package com.google.android.gms.ads

/** An ad request; the stand-in needs nothing from it. */
class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
