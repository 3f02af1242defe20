/*
 * Full-screen video ad with its AdInfo and cpm, and a one-ad load listener.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.ad.AdInfo;

public interface UnionFullScreenVideoAd {
    AdInfo getAdInfo();

    String getCpm();

    interface UnionFullScreenVideoAdListener {
        void onLoad(UnionFullScreenVideoAd ad);

        void onError(int code, String message);
    }
}
