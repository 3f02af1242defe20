/* Stand-in for the noah ad SDK (an ad service, not available here): a rewarded video ad. */
package com.noah.api;

import android.content.Context;

public class RewardedVideoAd extends NoahAd {
    /** Kept so that the ad's events can be fired. */
    public final AdListener listener;

    private RewardedVideoAd(String unitId, AdListener listener) {
        super(unitId);
        this.listener = listener;
    }

    public static void getAd(Context context, String unitId, AdListener listener) {
        answer(unitId, unit -> new RewardedVideoAd(unit, listener), listener::onAdLoaded, listener::onAdError);
    }

    public String getSessionId() {
        return "session-" + getAdId();
    }

    public interface AdListener {
        void onAdLoaded(RewardedVideoAd ad);
        void onAdShown(RewardedVideoAd ad);
        void onAdError(AdError error);
        void onAdClosed(RewardedVideoAd ad);
        void onAdClicked(RewardedVideoAd ad);
        void onRewarded(RewardedVideoAd ad);
        void onVideoStart(RewardedVideoAd ad);
        void onVideoEnd(RewardedVideoAd ad);
    }
}
