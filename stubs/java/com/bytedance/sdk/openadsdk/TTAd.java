/* Stand-in for the tt ad SDK (an ad service, not available here): an ad of any format and its load. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import standin.StandInAd;

public class TTAd extends StandInAd {
    private TTAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, String unitId, int count, Listener<? super TTAd> listener) {
        load(unitId, count, TTAd::new, listener);
    }
}
