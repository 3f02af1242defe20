/* Stand-in for the ks ad SDK (an ad service, not available here): an ad of any format and its load. */
package com.kwad.sdk.api;

import android.content.Context;

import standin.StandInAd;

public class KsAd extends StandInAd {
    private KsAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, String unitId, int count, Listener<? super KsAd> listener) {
        load(unitId, count, KsAd::new, listener);
    }
}
