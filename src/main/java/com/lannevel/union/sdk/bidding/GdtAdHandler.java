/*
 * Routes loads, win/loss notices and click tracking for the gdt network to AdFlow instances keyed
 * "gdt". FLOW, backed by GdtAd::load, serves the notices and every load except draw videos. Draw
 * videos use DRAW and its NativeUnifiedAds::loadData loader, and their converter lambda fills the
 * AdInfo's title and duration and wraps the NativeUnifiedADData with the slot's scene. Express
 * feed ads and video ads have no path of their own and reuse the feed and full-screen loads.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.loader.AdLoader;
import com.qq.e.ads.GdtAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.NativeUnifiedAds;

/**
 * Loads and bidding notices of the gdt network (gdt), through AdFlow.
 */
public final class GdtAdHandler {
    /**
     * The draw loader yields NativeUnifiedADData, the type that the converter in loadDrawVideo
     * casts to.
     */
    private static final AdFlow DRAW = new AdFlow("gdt", NativeUnifiedAds::loadData);
    private static final AdFlow FLOW = new AdFlow("gdt", GdtAd::load);

    /** Hands the ad's click-tracking id to the gdt SDK. */
    public static void handleClick(Object gdtId, AdInfo adInfo) {
        // A null id sends nothing; any other object is turned into its string form before it
        // reaches the gdt SDK.
        if (gdtId != null) {
            GdtAd.trackClick(String.valueOf(gdtId));
        }
    }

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

    /** A template-rendered feed ad; the network renders it, so it loads as a feed ad. */
    public static void loadExpressFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoader chain,
                                         String slotTag, boolean isBidding) {
        FLOW.loadFeedAd(slot, listener, chain, slotTag, isBidding);
    }

    public static void loadBanner(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener, AdLoader chain,
                                  String slotTag, boolean isBidding) {
        FLOW.loadBanner(slot, listener, chain, slotTag);
    }

    public static void loadSplash(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoader chain,
                                  String slotTag, long timeoutMillis, boolean isBidding) {
        FLOW.loadSplash(slot, listener, chain, slotTag);
    }

    public static void loadDrawVideo(final UnionAdSlot slot, AdLoader chain, UnionDrawVideoAd.UnionDrawVideoAdListener listener,
                                     String slotTag, boolean isBidding) {
        // Unlike the tt draw path, there is no slot-type branch here: every gdt draw video loads
        // through DRAW.
        DRAW.loadDrawVideo(slot, chain, listener, slotTag, (ad, info) -> {
            NativeUnifiedADData data = (NativeUnifiedADData) ad;
            info.title = data.getTitle();
            // The duration is scaled by 1000 and truncated to int, so 30 becomes 30000
            // milliseconds.
            info.durationMillis = (int) (data.getVideoDuration() * 1000);
            return new DrawVideoAdImpl(data, info, slot.getScene(), slot);
        });
    }
}
