package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.loader.DrawVideoLoader;
import com.lannevel.union.sdk.loader.FeedAdLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loaded ads kept per slot id, and the waterfall preloads that fill them.
 */
public class AdCacheManager {
    private static final AdCacheManager instance = new AdCacheManager();

    /** Set when a reward is to be verified as type 2. */
    public static boolean rewardFlag;

    public static final Map<Long, List<UnionRewardVideoAd>> rewardAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFeedAd>> feedAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionSplashAd>> splashCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> interactionAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> fullScreenAds = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionDrawVideoAd>> drawAds = new ConcurrentHashMap<>();

    public static AdCacheManager getInstance() {
        return instance;
    }

    public static void cacheRewardVideo(long slotId, UnionRewardVideoAd ad) {
        cache(rewardAds, slotId, ad, ad.getAdInfo());
    }

    /** Keeps a loaded ad under its slot id, marked as cached so that it takes part in bidding. */
    public static <T> void cache(Map<Long, List<T>> ads, long slotId, T ad, AdInfo info) {
        info.state = AdCacheChecker.STATE_CACHED;
        ads.computeIfAbsent(slotId, k -> new CopyOnWriteArrayList<>()).add(ad);
    }

    /** Loads the slot's waterfall from the adx settings through a FeedAdLoader into feedAds. */
    public void preloadFeedWf(final UnionAdSlot slot) {
        List<AdSetting.Data.As.Wf.So> waterfall = AdTool.getAdTool().getAdxManager().getWaterfall(slot.getSlotId());
        if (waterfall.isEmpty()) {
            return;
        }
        new FeedAdLoader(slot, waterfall, new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onLoad(List<UnionFeedAd> ads) {
                for (UnionFeedAd ad : ads) {
                    cache(feedAds, slot.getSlotId(), ad, ad.getAdInfo());
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        }).fallback(slot.getUnitId());
    }

    /** Loads draw videos for the slot through a DrawVideoLoader (tt, then gdt, then ks) into drawAds. */
    public void preloadDrawAdWf(final UnionAdSlot slot) {
        new DrawVideoLoader(slot, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onLoad(List<UnionDrawVideoAd> ads) {
                drawAds.computeIfAbsent(slot.getSlotId(), k -> new CopyOnWriteArrayList<>()).addAll(ads);
            }

            @Override
            public void onError(int code, String message) {
            }
        }).loadFromSdk("__sdk__tt", "");
    }
}
