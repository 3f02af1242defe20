package com.lannevel.union.sdk.bidding;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.AdLoader;

/**
 * Loads of the adx exchange's own sources ("adx", "ctest"), through AdFlow.
 */
public final class AdxAdHandler {

    /** The ad goes to the chain when there is one, else to the listener. */
    public static void loadRewardVideo(UnionAdSlot slot, String source, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                       AdLoader chain, boolean adxParams) {
        AdFlow.viaAdx(source).loadRewardVideo(slot, null, listener, chain, chain);
    }
}
