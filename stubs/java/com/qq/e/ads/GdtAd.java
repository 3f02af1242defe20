/* Stand-in for the gdt ad SDK (an ad service, not available here): an ad of any format and its load. */
package com.qq.e.ads;

import android.content.Context;

import standin.StandInAd;

public class GdtAd extends StandInAd {
    private GdtAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, String unitId, int count, Listener<? super GdtAd> listener) {
        load(unitId, count, GdtAd::new, listener);
    }

    public static void trackClick(String clickId) {
    }
}
