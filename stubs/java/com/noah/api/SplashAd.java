/* Stand-in for the noah ad SDK (an ad service, not available here): a splash ad. */
package com.noah.api;

import android.content.Context;

import com.noah.replace.ISplashRewardListener;

import java.util.Map;

public class SplashAd extends NoahAd {
    /** Kept so that the ad's events can be fired. */
    public final AdListener listener;

    private SplashAd(String unitId, AdListener listener) {
        super(unitId);
        this.listener = listener;
    }

    public static void getAd(Context context, Object options, String unitId, AdListener listener) {
        answer(unitId, unit -> new SplashAd(unit, listener), listener::onAdLoaded, listener::onAdError);
    }

    public interface AdListener {
        void onAdExtraStat(int errorCode, String content, Map<String, String> map);
        void onAdReward(ISplashRewardListener rewardListener);
        void onAdShown(SplashAd ad);
        void onInterceptClick(int type, Map<String, String> params);
        void onAdClicked(SplashAd ad);
        void onAdTimeOver(SplashAd ad);
        void onAdSkip(SplashAd ad);
        void onSplashLpShow(boolean shown);
        void onAdLoaded(SplashAd ad);
        void onAdError(AdError error);
    }
}
