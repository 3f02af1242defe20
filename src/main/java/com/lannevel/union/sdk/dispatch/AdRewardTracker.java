package com.lannevel.union.sdk.dispatch;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdInfo;

import java.util.List;

public class AdRewardTracker {

    /** A reward video that was shown and closed leaves the cache. */
    public static void trackClose(AdInfo adInfo) {
        List<UnionRewardVideoAd> ads = AdCacheManager.rewardAds.get(adInfo.slotId);
        if (ads != null) {
            ads.removeIf(ad -> ad.getAdInfo() == adInfo);
        }
    }
}
