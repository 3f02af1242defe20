/* Stand-in for the noah ad SDK (an ad service, not available here): a feed (native) ad. */
package com.noah.api;

import android.content.Context;

import java.util.List;

public class NativeAd extends NoahAd {
    /** Kept so that the ad's events can be fired. */
    public final AdListener listener;

    private NativeAd(String unitId, AdListener listener) {
        super(unitId);
        this.listener = listener;
    }

    public static void getAd(Context context, String unitId, AdListener listener) {
        answer(unitId, unit -> new NativeAd(unit, listener), listener::onAdLoaded, listener::onAdError);
    }

    public interface AdListener {
        void onAdLoaded(NativeAd ad);
        void onAdLoaded(List<NativeAd> ads);
        void onAdShown(NativeAd ad);
        void onAdClicked(NativeAd ad);
        void onAdClosed(NativeAd ad);
        void onAdError(AdError error);
        void onAdEvent(NativeAd ad, int eventType, Object extra);
        void onDownloadStatusChanged(NativeAd ad, int status);
    }
}
