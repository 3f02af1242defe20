package com.lannevel.union.sdk.bidding;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ad.VideoAdConfig;

/**
 * Loads and bidding notices of the op source, served by the adx exchange, through AdFlow.
 */
public final class OpAdHandler {
    private static final AdFlow FLOW = AdFlow.viaAdx("op");

    public static void notifyWin(long slotId, Object winnerAd, Object loserAd) {
        FLOW.notifyWin(slotId, winnerAd, loserAd);
    }

    public static void notifyLoss(long slotId, Object winnerAd, Object loserAd) {
        FLOW.notifyLoss(slotId, winnerAd, loserAd);
    }

    public static void loadRewardVideo(UnionAdSlot slot, VideoAdConfig config) {
        FLOW.loadRewardVideo(slot, config);
    }
}
