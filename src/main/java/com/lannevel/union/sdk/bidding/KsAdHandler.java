/*
 * Routes loads and win/loss notices for the ks network to AdFlow instances keyed "ks". FLOW,
 * backed by KsAd::load, serves the notices and the reward, full-screen, video, feed and splash
 * loads. DRAW, backed by KsDrawAds::loadDrawAd, serves draw videos. The draw converter lambda
 * copies the title and duration from the KsDrawAd into the AdInfo and wraps the ad with the slot's
 * scene.
 */
package com.lannevel.union.sdk.bidding;

import com.kwad.sdk.api.KsAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsDrawAds;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.loader.AdLoader;

/**
 * Loads and bidding notices of the ks network (ks), through AdFlow.
 */
public final class KsAdHandler {
    private static final AdFlow DRAW = new AdFlow("ks", KsDrawAds::loadDrawAd);
    private static final AdFlow FLOW = new AdFlow("ks", KsAd::load);

    public static void notifyWin(long slotId, Object winnerAd, Object loserAd) {
        FLOW.notifyWin(slotId, winnerAd, loserAd);
    }

    public static void notifyLoss(long slotId, Object winnerAd, Object loserAd) {
        FLOW.notifyLoss(slotId, winnerAd, loserAd);
    }

    public static void loadRewardVideo(UnionAdSlot slot, VideoAdConfig config) {
        FLOW.loadRewardVideo(slot, config);
    }

    public static void loadFullScreen(UnionAdSlot slot, VideoAdConfig config) {
        FLOW.loadFullScreen(slot, config);
    }

    /** A video ad, loaded and delivered as a full-screen video. */
    public static void loadVideo(UnionAdSlot slot, VideoAdConfig config) {
        FLOW.loadFullScreen(slot, config);
    }

    public static void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoader chain,
                                  String slotTag, boolean isBidding) {
        FLOW.loadFeedAd(slot, listener, chain, slotTag, isBidding);
    }

    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoader chain,
                                  String slotTag, boolean isBidding) {
        // Only the slot, listener, chain and tag reach the AdFlow splash load.
        FLOW.loadSplash(slot, listener, chain, slotTag);
    }

    public static void loadDrawVideo(final UnionAdSlot slot, AdLoader chain, UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                                     String slotTag, boolean isBidding) {
        DRAW.loadDrawVideo(slot, chain, listener, slotTag, (ad, info) -> {
            KsDrawAd drawAd = (KsDrawAd) ad;
            info.title = drawAd.getTitle();
            // Multiplies by 1000 and truncates to int, so 12.34 becomes 12340 milliseconds.
            info.durationMillis = (int) (drawAd.getVideoDuration() * 1000);
            // The scene is read from the slot, and the slot itself also stays with the wrapper.
            return new DrawVideoAdImpl(drawAd, info, slot.getScene(), slot);
        });
    }
}
