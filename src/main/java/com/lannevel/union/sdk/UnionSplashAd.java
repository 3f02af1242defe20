package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.ad.AdInfo;
import com.noah.api.SplashAd;

public interface UnionSplashAd {
    AdInfo getAdInfo();

    /** The noah splash ad behind this one, or null for another network. */
    SplashAd getNoahSplashAd();

    interface UnionSplashAdListener {
        void onLoad(UnionSplashAd ad);

        void onError(int code, String message);
    }

    interface SplashAdInteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdTimeOver();

        void onAdSkip();
    }
}
