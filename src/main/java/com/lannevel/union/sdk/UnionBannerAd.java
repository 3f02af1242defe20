/*
 * Banner ad exposing its AdInfo, with a listener for one loaded banner or an error.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.ad.AdInfo;

public interface UnionBannerAd {
    AdInfo getAdInfo();

    interface UnionBannerAdListener {
        void onLoad(UnionBannerAd ad);

        void onError(int code, String message);
    }
}
