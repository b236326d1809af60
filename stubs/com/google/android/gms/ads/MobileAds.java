// Stand-in for Google Mobile Ads: start-up that does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Both arguments are ignored and nothing starts.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
