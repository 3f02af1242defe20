package com.lannevel.union.sdk.dispatch;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdInfo;

import java.util.List;

/**
 * Questions asked of the cached ads.
 */
public class AdCacheChecker {
    /** Not in a bidding round. */
    public static final int STATE_NONE = 0;
    public static final int STATE_WON = 1;
    /** Cached by the SDK: in the slot's bidding rounds, so it hears its loss. */
    public static final int STATE_CACHED = 2;

    /** True when a cached reward video came from this unit. */
    public static boolean isCached(String unitId) {
        for (List<UnionRewardVideoAd> ads : AdCacheManager.rewardAds.values()) {
            for (UnionRewardVideoAd ad : ads) {
                if (ad.getAdInfo() != null && unitId != null && unitId.equals(ad.getAdInfo().unitId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The highest cpm among the slot's cached reward videos, 0 when none. */
    public static double getSlotCpm(long slotId) {
        return highest(slotId, false);
    }

    /** The highest bidding price (as a cpm: price / 100) among the slot's cached reward videos. */
    public static double getBiddingCpm(long slotId) {
        return highest(slotId, true);
    }

    private static double highest(long slotId, boolean bidding) {
        double max = 0;
        List<UnionRewardVideoAd> ads = AdCacheManager.rewardAds.get(slotId);
        for (int i = 0; ads != null && i < ads.size(); i++) {
            AdInfo info = ads.get(i).getAdInfo();
            try {
                max = Math.max(max, bidding ? info.price / 100.0d : Double.parseDouble(info.cpm));
            } catch (Exception ignored) {
            }
        }
        return max;
    }
}
