/*
 * Tests the ad loaders under Robolectric against the stub server started by AdTestEnv with the
 * settings below, collecting what the listeners hear in heard. They check that waterfall and
 * backup loaders skip failing entries, route by vat, stop when a cached ad bids higher, and report
 * an error code when every entry fails. Most checks wait with TestEnv.await, and then pause
 * briefly so that a second, unexpected delivery would show up.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.g.is.TestEnv;
import com.g.is.stub.ReportServer;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.RewardVideoWrapper;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.dispatch.AdCacheManager;
import com.lannevel.union.sdk.loader.BannerWaterfallLoader;
import com.lannevel.union.sdk.loader.FeedAdLoader;
import com.lannevel.union.sdk.loader.FeedAdLoader2;
import com.lannevel.union.sdk.loader.FullScreenWaterfallLoader;
import com.lannevel.union.sdk.loader.RewardWaterfallLoader;
import com.lannevel.union.sdk.loader.SplashWaterfallLoader;
import com.lannevel.union.sdk.loader.WaterfallLoader;
import com.lannevel.union.sdk.loader.WaterfallRewardVideoLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

@RunWith(RobolectricTestRunner.class)
public class AdLoadersTest {
    /**
     * Single-quoted JSON, which org.json accepts. It gives backup list t1 as gdt then ks,
     * full-screen list t1 as tt then gdt, and units per platform. tt's unit is empty, which makes
     * every tt load in these tests fail.
     */
    private static final String SETTINGS = "{'backup': {'t1': ['__sdk__gdt', '__sdk__ks']},"
            + " 'full_screen_backup': {'t1': ['__sdk__tt', '__sdk__gdt']},"
            + " 'slots': {'1001': {'units': {'gdt': 'g1', 'ks_rw': 'k1', 'tt': '', 'gdt_fs': 'gf1', 'ssp': 's1'},"
            + "   'types': {'gdt': 1}, 'full_scene': true}}}";

    /**
     * Builds the listeners and configs the loaders report to, and records the ads loaded and the
     * error codes heard.
     */
    private final AdTestEnv.Heard heard = new AdTestEnv.Heard();
    private ReportServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the platform from any of the ad types. Anything that is not one of the first four is
     * cast to UnionFeedAd, so an unexpected type throws ClassCastException.
     */
    private static String platform(Object ad) {
        return ad instanceof UnionRewardVideoAd ? ((UnionRewardVideoAd) ad).getAdInfo().platform
                : ad instanceof UnionFullScreenVideoAd ? ((UnionFullScreenVideoAd) ad).getAdInfo().platform
                : ad instanceof UnionSplashAd ? ((UnionSplashAd) ad).getAdInfo().platform
                : ad instanceof UnionBannerAd ? ((UnionBannerAd) ad).getAdInfo().platform
                : ((UnionFeedAd) ad).getAdInfo().platform;
    }

    @Test
    public void waterfallRewardSkipsFailedEntryAndCachesTheNext() throws Exception {
        server = AdTestEnv.start(SETTINGS);
        UnionAdSlot slot = new UnionAdSlot(AdTestEnv.SLOT);
        VideoAdConfig config = heard.videoConfig();
        config.rewardVideo = true;
        WaterfallRewardVideoLoader loader = new WaterfallRewardVideoLoader(slot, config,
                AdTestEnv.waterfall("{'id': 'ks', 'si': '', 'cpm': '9'}", "{'id': 'gdt', 'si': 'g9', 'cpm': '7', 'pos': 2}"),
                null, null); // without a barrier
        config.loader = loader;
        loader.loadNextSdk("reward-unit");

        TestEnv.await(() -> !heard.loaded.isEmpty());
        Thread.sleep(200);
        // Exactly one ad is delivered. Its cpm 7 and its pos 2, which becomes wfSort "2", come
        // from the gdt entry.
        assertEquals(1, heard.loaded.size());
        UnionRewardVideoAd ad = (UnionRewardVideoAd) heard.loaded.get(0);
        assertEquals("gdt", ad.getAdInfo().platform);
        assertEquals("7", ad.getCpm());
        assertEquals("2", ad.getAdInfo().wfSort);
        // The loaded ad is also placed first in the reward cache for the slot.
        assertSame(ad, AdCacheManager.rewardAds.get(AdTestEnv.SLOT).get(0));
        // The failed ks entry is logged as an ad_fail event naming its network.
        assertEquals("ks", AdTestEnv.events("ad_fail").get(0).getString("network"));
        assertTrue(heard.errors.isEmpty());

        VideoAdConfig failing = heard.videoConfig();
        failing.rewardVideo = true;
        heard.loaded.clear();
        // Both entries have empty si, so nothing can load. A one-party barrier trips at once on
        // every await.
        WaterfallRewardVideoLoader allFail = new WaterfallRewardVideoLoader(new UnionAdSlot(AdTestEnv.SLOT), failing,
                AdTestEnv.waterfall("{'id': 'ks', 'si': ''}", "{'id': 'ssp', 'si': ''}"), new CyclicBarrier(1), null);
        failing.loader = allFail;
        allFail.loadNextSdk("reward-unit");
        TestEnv.await(() -> !heard.errors.isEmpty());
        Thread.sleep(200);
        // All entries failing gives a single 40001 error and no ad.
        assertEquals(Collections.singletonList(40001), heard.errors);
        assertTrue(heard.loaded.isEmpty());
    }

    @Test
    public void waterfallLoaderRoutesByVatAndIsCutByHigherCachedCpm() throws Exception {
        server = AdTestEnv.start(SETTINGS);
        VideoAdConfig config = heard.videoConfig();
        config.rewardVideo = true;
        WaterfallLoader loader = new WaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), config,
                AdTestEnv.waterfall("{'id': 'ks', 'si': 'kf', 'vat': 'frw', 'cpm': '5'}"), new CyclicBarrier(1), null);
        config.loader = loader;
        // Dismissing before any ad exists must not stop the load that follows.
        loader.onAdDismissed(); // a load that has started is not yet a loaded ad
        // vat frw with rewardVideo set is expected to load a full-screen video, and the loader
        // records the unit passed to fallback as the config's slot id.
        loader.fallback("fs-unit");
        TestEnv.await(() -> !heard.loaded.isEmpty());
        assertTrue(heard.loaded.get(0) instanceof UnionFullScreenVideoAd);
        assertEquals("ks", platform(heard.loaded.get(0)));
        assertEquals("fs-unit", config.adSlotId);

        // srw loads a reward video, any other vat a video; without rewardVideo they go to the listeners
        for (String vat : new String[]{"srw", "video"}) {
            VideoAdConfig direct = heard.videoConfig();
            WaterfallLoader routed = new WaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), direct,
                    AdTestEnv.waterfall("{'id': 'ssp', 'si': 's2', 'vat': '" + vat + "', 'cpm': '5'}"), new CyclicBarrier(1), null);
            direct.loader = routed;
            heard.loaded.clear();
            routed.fallback("unit");
            TestEnv.await(() -> !heard.loaded.isEmpty());
            assertEquals("ssp", platform(heard.loaded.get(0)));
            // Only srw gives a UnionRewardVideoAd; the other vat gives another ad type.
            assertEquals("srw".equals(vat), heard.loaded.get(0) instanceof UnionRewardVideoAd);
        }

        // a loader without a barrier still takes its entries and delivers what its chain loads
        heard.loaded.clear();
        VideoAdConfig alone = heard.videoConfig();
        alone.rewardVideo = true;
        // A null barrier must not stop the loader from taking its entries.
        alone.loader = new WaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), alone,
                AdTestEnv.waterfall("{'id': 'gdt', 'si': 'g6', 'vat': 'frw', 'cpm': '5'}"), null, null);
        alone.loader.fallback("fs-unit");
        TestEnv.await(() -> !heard.loaded.isEmpty());
        assertEquals("gdt", platform(heard.loaded.get(0)));

        RewardVideoWrapper cached = new RewardVideoWrapper("gdt");
        cached.setAdInfo(AdInfo.create(AdTestEnv.SLOT, "g0", "gdt", "g0-1"));
        cached.getAdInfo().cpm = "20";
        // A cached reward ad bidding cpm 20 beats the waterfall's first entry at cpm 10.
        AdCacheManager.cacheRewardVideo(AdTestEnv.SLOT, cached);
        VideoAdConfig cut = heard.videoConfig();
        cut.rewardListener = null; // a full-screen load: only its listener is set
        WaterfallLoader cutLoader = new WaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), cut,
                AdTestEnv.waterfall("{'id': 'gdt', 'si': 'g5', 'vat': 'frw', 'cpm': '10'}", "{'id': 'ks', 'si': 'k5', 'vat': 'frw'}"),
                new CyclicBarrier(1), null);
        heard.loaded.clear();
        cutLoader.fallback("fs-unit");
        TestEnv.await(() -> !heard.errors.isEmpty());
        // The loader reports 60007 and loads neither entry, so the ks entry after it is never
        // tried.
        assertEquals(Collections.singletonList(60007), heard.errors);
        assertTrue(heard.loaded.isEmpty());
    }

    @Test
    public void backupLoadersWalkTheirLists() throws Exception {
        server = AdTestEnv.start(SETTINGS);
        VideoAdConfig rewardConfig = heard.videoConfig();
        RewardWaterfallLoader reward = new RewardWaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), rewardConfig, "t1");
        rewardConfig.loader = reward;
        // List t1 is gdt then ks, so after gdt fails the loader goes to ks.
        reward.fallback("gdt"); // the gdt entry is skipped: gdt just failed
        TestEnv.await(() -> !heard.loaded.isEmpty());
        assertEquals("ks", platform(heard.loaded.get(0)));

        RewardVideoWrapper stored = new RewardVideoWrapper("adx");
        // Putting priority_ad in the list makes the next fallback hand back the stored wrapper
        // itself, not a new ad.
        reward.updateSdkList(Arrays.asList("priority_ad"), stored);
        heard.loaded.clear();
        reward.fallback("ks");
        TestEnv.await(() -> !heard.loaded.isEmpty());
        assertSame(stored, heard.loaded.get(0));
        // handleError returns true and passes code 3 on to the listener.
        assertTrue(reward.handleError(3, "no more"));
        assertEquals(Collections.singletonList(3), heard.errors);

        // full screen: tt has no unit and fails, so the chain moves on to gdt
        VideoAdConfig fullConfig = heard.videoConfig();
        FullScreenWaterfallLoader full = new FullScreenWaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), fullConfig, "t1");
        fullConfig.loader = full;
        heard.loaded.clear();
        // Full-screen list t1 is tt then gdt; tt fails on its empty unit and gdt loads with the
        // gdt_fs unit gf1.
        full.fallback("ks");
        TestEnv.await(() -> !heard.loaded.isEmpty());
        assertEquals("gdt", platform(heard.loaded.get(0)));
        assertEquals("gf1", ((UnionFullScreenVideoAd) heard.loaded.get(0)).getAdInfo().unitId);
    }

    @Test
    public void bannerSplashAndFeedLoaders() throws Exception {
        server = AdTestEnv.start(SETTINGS);
        UnionBannerAd.UnionBannerAdListener bannerListener = heard.banner();
        BannerWaterfallLoader banner = new BannerWaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), bannerListener);
        banner.fallback("tt");
        // Checked without await: this banner load delivers its ad before fallback returns.
        assertEquals("gdt", platform(heard.loaded.get(0)));
        // After the gdt success there are no entries left, so the loader is exhausted.
        assertTrue(banner.isExhausted());
        // This fallback reaches tt, whose empty unit gives error 40001.
        banner.fallback("gdt"); // back to tt, whose unit is empty
        assertEquals(Collections.singletonList(40001), heard.errors);

        UnionSplashAd.UnionSplashAdListener splashListener = heard.splash();
        heard.loaded.clear();
        // The gdt and op entries have empty si and fail; only the ks entry can load.
        SplashWaterfallLoader splash = new SplashWaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT),
                AdTestEnv.waterfall("{'id': 'gdt', 'si': ''}", "{'id': 'op', 'si': ''}", "{'id': 'ks', 'si': 'ks-splash', 'cpm': '3'}"),
                splashListener, 3000);
        splash.fallback("start");
        TestEnv.await(() -> !heard.loaded.isEmpty());
        assertEquals("ks", platform(heard.loaded.get(0)));
        assertEquals("ks-splash", ((UnionSplashAd) heard.loaded.get(0)).getAdInfo().unitId);
        // The ks entry was the last one, so the splash loader is exhausted after it loads.
        assertTrue(splash.isExhausted());

        UnionFeedAd.UnionFeedAdListener feedListener = heard.feed();
        heard.loaded.clear();
        // A single ssp entry with a unit loads a feed ad on the first fallback.
        new FeedAdLoader(new UnionAdSlot(AdTestEnv.SLOT), AdTestEnv.waterfall("{'id': 'ssp', 'si': 'feed-1', 'cpm': '4'}"), feedListener)
                .fallback("feed-unit");
        TestEnv.await(() -> !heard.loaded.isEmpty());
        assertEquals("ssp", platform(heard.loaded.get(0)));

        heard.loaded.clear();
        FeedAdLoader2 feed2 = new FeedAdLoader2(new UnionAdSlot(AdTestEnv.SLOT), feedListener);
        // Falling back from tt gives gdt with unit g1 from the slot's settings, delivered before
        // fallback returns and leaving the loader exhausted.
        feed2.fallback("tt");
        assertEquals("gdt", platform(heard.loaded.get(0)));
        assertEquals("g1", ((UnionFeedAd) heard.loaded.get(0)).getAdInfo().unitId);
        assertTrue(feed2.isExhausted());
    }
}
