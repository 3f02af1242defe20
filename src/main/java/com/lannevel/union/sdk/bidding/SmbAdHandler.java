package com.lannevel.union.sdk.bidding;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.loader.AdLoader;

/**
 * Loads and bidding notices of the smb source, served by the adx exchange, through AdFlow.
 */
public final class SmbAdHandler {
    private static final AdFlow FLOW = AdFlow.viaAdx("smb");

    public static void notifyLoss(long slotId, Object winnerAd, Object loserAd) {
        FLOW.notifyLoss(slotId, winnerAd, loserAd);
    }

    public static void loadRewardVideo(UnionAdSlot slot, VideoAdConfig config) {
        FLOW.loadRewardVideo(slot, config);
    }

    /** A video ad, loaded and delivered as a full-screen video. */
    public static void loadVideo(UnionAdSlot slot, VideoAdConfig config) {
        FLOW.loadFullScreen(slot, config);
    }

    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoader chain,
                                  String slotTag, long timeoutMillis, boolean isBidding) {
        FLOW.loadSplash(slot, listener, chain, slotTag);
    }
}
