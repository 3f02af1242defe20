/*
 * Routes loads and win/loss notices for the tt network to AdFlow instances, each built with the
 * key "tt" and a loader method reference from the tt SDK. Most ad kinds go through FLOW. Draw
 * videos pick DRAW_FEED or DRAW_EXPRESS by slot type and pass a lambda that turns the loaded SDK
 * object into a DrawVideoAdImpl, with its title and duration filled in. write keeps a small
 * per-request record in app preferences, apart from the load path.
 */
package com.lannevel.union.sdk.bidding;

import android.content.Context;
import android.content.SharedPreferences;
import com.bytedance.sdk.openadsdk.TTAd;
import com.bytedance.sdk.openadsdk.TTDrawAds;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.loader.AdLoader;

/**
 * Loads and bidding notices of the tt network (tt), through AdFlow.
 */
public final class AdRecordWriter {
    /** Slot type 1 draws are self-rendered feed ads, any other type express ads. */
    private static final AdFlow DRAW_FEED = new AdFlow("tt", TTDrawAds::loadDrawFeed);
    /**
     * Express draws use the tt SDK's express-draw loader, so the ads that reach the express
     * converter in loadDrawVideo are TTNativeExpressAd objects.
     */
    private static final AdFlow DRAW_EXPRESS = new AdFlow("tt", TTDrawAds::loadExpressDraw);
    /**
     * Shared by the win and loss notices and by every non-draw load, so all of them go through one
     * AdFlow keyed "tt".
     */
    private static final AdFlow FLOW = new AdFlow("tt", TTAd::load);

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
        // Any slot type other than 1 takes the express branch, and the early return keeps it from
        // also starting a feed load.
        if (slot.getSlotType() != 1) {
            DRAW_EXPRESS.loadDrawVideo(slot, chain, listener, slotTag, (ad, info) -> {
                TTNativeExpressAd expressAd = (TTNativeExpressAd) ad;
                info.title = expressAd.getTitle();
                // Scales the SDK's duration by 1000 into milliseconds, so 15.5 becomes 15500; the
                // int cast drops any fraction below one millisecond.
                info.durationMillis = (int) (expressAd.getVideoDuration() * 1000);
                return new DrawVideoAdImpl(expressAd, info, slot);
            });
            return;
        }
        DRAW_FEED.loadDrawVideo(slot, chain, listener, slotTag, (ad, info) -> {
            // This cast matches DRAW_FEED's loader, which yields TTDrawFeedAd objects; the same
            // title and duration fields are filled before wrapping.
            TTDrawFeedAd feedAd = (TTDrawFeedAd) ad;
            info.title = feedAd.getTitle();
            info.durationMillis = (int) (feedAd.getVideoDuration() * 1000);
            return new DrawVideoAdImpl(feedAd, info, slot);
        });
    }

    /** Records an app download that an ad finished, in the preferences "union_ad_records". */
    public static void write(long slotId, AdInfo adInfo) {
        SharedPreferences records = AdUnionTool.getAdTool().getContext().getSharedPreferences("union_ad_records", Context.MODE_PRIVATE);
        // Keys the entry by requestId and stores slotId, unitId and title joined with colons, so
        // slot 42, unit "u1" and title "Game" give "42:u1:Game". A later write with the same
        // requestId replaces the entry, and apply() saves to disk asynchronously.
        records.edit().putString(adInfo.requestId, slotId + ":" + adInfo.unitId + ":" + adInfo.title).apply();
    }
}
