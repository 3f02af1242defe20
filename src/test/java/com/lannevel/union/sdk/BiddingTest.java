/*
 * Tests how the SDK prices bids and sends win and loss notices to ad networks, through
 * AdDispatcher for ads cached under a slot and through BiddingNotifier for noah ads, and how noah
 * load, init, show and close callbacks report events and update the caches. Each test starts the
 * SDK with SETTINGS and stops the report server afterwards. Ads come from StandInAd and NoahAd
 * loads whose recorded notices the assertions read, and the running count of ad_bidding_result
 * events shows which dispatches reported.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.g.is.TestEnv;
import com.g.is.stub.ReportServer;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.RewardVideoWrapper;
import com.lannevel.union.sdk.ad.UnionAdWrapper;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.bidding.BiddingNotifier;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.dispatch.AdCacheChecker;
import com.lannevel.union.sdk.dispatch.AdCacheManager;
import com.lannevel.union.sdk.dispatch.AdDispatcher;
import com.lannevel.union.sdk.loader.BannerWaterfallLoader;
import com.lannevel.union.sdk.loader.RewardWaterfallLoader;
import com.lannevel.union.sdk.loader.WaterfallRewardVideoLoader;
import com.noah.api.NoahAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;

import standin.StandInAd;

@RunWith(RobolectricTestRunner.class)
public class BiddingTest {
    /**
     * Cpm values appear in notices times 100: avg_cpm 12.8 shows up as 1280 and lowest_cpm 6 as
     * 600 in the noah tests below.
     */
    private static final String SETTINGS = "{'slots': {'1001': {'avg_cpm': 12.8, 'lowest_cpm': 6,"
            + " 'units': {'tt': 'tt-banner', 'gdt': 'gdt-banner'}}}}";

    /**
     * JUnit makes a new test instance for each test method, so these lists start empty in each
     * test and indexes into loaded count only that test's loads.
     */
    private final AdTestEnv.Heard heard = new AdTestEnv.Heard();
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTestEnv.start(SETTINGS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * wfSwitch decides where a noah price comes from: with '2' the network's price is used, with
     * '1' the cpm given here is kept, as noahLoadsTakeThePriceWhenWfSwitchIsTwo checks.
     */
    private static UnionAdSlot slot(String unitId, String wfSwitch, String cpm) {
        UnionAdSlot slot = new UnionAdSlot(AdTestEnv.SLOT);
        slot.setUnitId(unitId);
        slot.setWf_switch(wfSwitch);
        slot.setCpm(cpm);
        return slot;
    }

    /**
     * Reads the notices of the StandInAd behind a wrapper; a wrapper over any other network ad,
     * such as the noah reward ads read through rewardedAd, fails with ClassCastException.
     */
    private static List<String> notices(Object ad) {
        return ((StandInAd) ((com.lannevel.union.sdk.ad.AdWrapper) ad).networkAd).notices;
    }

    @Test
    public void dispatcherRoutesWinAndLossToTheCachedAds() throws Exception {
        // reward videos cached by waterfall loads: the ad at the given index hears its loss
        String[] entries = {"{'id': 'gdt', 'si': 'g1', 'cpm': '13.5'}", "{'id': 'noah', 'si': 'n1', 'cpm': '11.75'}"};
        // Each pass caches one reward ad through its own one-entry waterfall, gdt then noah, and
        // waits until the cache holds i + 1 ads, so index 0 is the gdt ad and index 1 the noah ad.
        for (int i = 0; i < entries.length; i++) {
            VideoAdConfig config = heard.videoConfig();
            config.rewardVideo = true;
            // A CyclicBarrier with one party trips as soon as its single caller awaits it, so the
            // loader never waits for anyone else.
            config.loader = new WaterfallRewardVideoLoader(new UnionAdSlot(AdTestEnv.SLOT), config,
                    AdTestEnv.waterfall(entries[i]), new CyclicBarrier(1), null);
            config.loader.loadNextSdk("reward-unit");
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable i.
            int count = i + 1;
            TestEnv.await(() -> AdCacheManager.rewardAds.containsKey(AdTestEnv.SLOT)
                    && AdCacheManager.rewardAds.get(AdTestEnv.SLOT).size() == count);
        }
        List<UnionRewardVideoAd> rewards = AdCacheManager.rewardAds.get(AdTestEnv.SLOT);
        RewardVideoWrapper ks = new RewardVideoWrapper("ks");
        ks.setAdInfo(AdInfo.create(AdTestEnv.SLOT, "k", "ks", "k-1"));
        ks.getAdInfo().cpm = "14";
        // Index 1 sends the loss only to the noah ad at that index, and the ks cpm '14' appears in
        // its notice as 1400; the gdt ad at index 0 hears nothing.
        AdDispatcher.dispatchLoss(AdTestEnv.SLOT, 1, ks);
        assertEquals(List.of("loss:0:1:kuai=1400/1"), ((NoahAd) ((RewardVideoWrapper) rewards.get(1)).rewardedAd).notices);
        assertTrue(notices(rewards.get(0)).isEmpty());
        // One dispatched loss gives one bidding result event.
        assertEquals(1, AdTestEnv.events("ad_bidding_result").size());

        // banners loaded through the banner loader: the first (tt) wins, the second (gdt) loses
        heard.loaded.clear();
        // Empty unit id, wf switch '1' and cpm '10'; that cpm appears as 1000 in both banner
        // notices below.
        BannerWaterfallLoader bannerLoader = new BannerWaterfallLoader(slot("", "1", "10"), heard.banner());
        bannerLoader.fallback("gdt");
        bannerLoader.fallback("tt");
        // The tt banner is expected at index 0 although gdt is passed to fallback first.
        UnionBannerAd tt = (UnionBannerAd) heard.loaded.get(0);
        UnionBannerAd gdt = (UnionBannerAd) heard.loaded.get(1);
        // Each of these two dispatches reports once, taking the bidding result count from 1 to 3.
        AdDispatcher.dispatchWin(AdTestEnv.SLOT, gdt);
        AdDispatcher.dispatchLoss(AdTestEnv.SLOT, 1, tt);
        assertEquals(List.of("win:1000"), notices(tt));
        assertEquals(List.of("loss:1000:1"), notices(gdt));
        assertEquals(3, AdTestEnv.events("ad_bidding_result").size());

        // a feed ad that the SDK did not cache hears a loss only after it has won
        heard.loaded.clear();
        GdtAdHandler.loadFeedAd(slot("gdt-feed", "1", "10"), heard.feed(), null, "", false);
        UnionFeedAd cached = (UnionFeedAd) heard.loaded.get(0);
        // Wrapped in an ArrayList so the cache holds a modifiable list; Collections.singletonList
        // alone cannot be changed.
        AdCacheManager.feedAds.put(AdTestEnv.SLOT, new ArrayList<>(Collections.singletonList(cached)));
        // The other ad's cpm 8.5 is the price the cached ad hears below, as 850.
        UnionFeedAd other = feedAdAt("8.5");
        // A loss before any win is dropped, with no notice and no event: three dispatches here
        // raise the count only from 3 to 5.
        AdDispatcher.dispatchLoss(AdTestEnv.SLOT, 0, other);
        assertTrue(notices(cached).isEmpty());
        AdDispatcher.dispatchWin(AdTestEnv.SLOT, other);
        // The won state is what lets the second loss through to the cached ad.
        assertEquals(AdCacheChecker.STATE_WON, cached.getAdInfo().state);
        AdDispatcher.dispatchLoss(AdTestEnv.SLOT, 0, other);
        assertEquals(List.of("win:850", "loss:850:1"), notices(cached));
        assertEquals(5, AdTestEnv.events("ad_bidding_result").size());

        // Slot 1002 has no cached ads, so neither dispatch reports and the count stays at 5.
        AdDispatcher.dispatchWin(AdTestEnv.SLOT + 1, other); // an empty slot does nothing
        AdDispatcher.dispatchLoss(AdTestEnv.SLOT + 1, 0, other);
        assertEquals(5, AdTestEnv.events("ad_bidding_result").size());
    }

    /**
     * Clears loaded first, so a caller must take out any ad it still needs before calling, as the
     * test does with cached; remove(0) then leaves loaded empty.
     */
    private UnionFeedAd feedAdAt(String cpm) {
        heard.loaded.clear();
        GdtAdHandler.loadFeedAd(slot("gdt-other", "1", cpm), heard.feed(), null, "", false);
        return (UnionFeedAd) heard.loaded.remove(0);
    }

    @Test
    public void noahLoadsTakeThePriceWhenWfSwitchIsTwo() throws Exception {
        // Price 1234 with wf switch '2' gives cpm '12.34', that is 1234 / 100, while price keeps
        // 1234.
        StandInAd.setPrice("noah-splash", 1234);
        BiddingNotifier.loadSplashAd(slot("noah-splash", "2", "5"), heard.splash(), null, "tag", 3000, false);
        UnionSplashAd splash = (UnionSplashAd) heard.loaded.get(0);
        assertEquals("12.34", splash.getAdInfo().cpm);
        assertEquals(1234, splash.getAdInfo().price);

        // With wf switch '1' the slot cpm '5' is kept as the ad's cpm.
        BiddingNotifier.loadFeedAd(slot("noah-feed", "1", "5"), heard.feed(), null, "", false);
        assertEquals("5", ((UnionFeedAd) heard.loaded.get(1)).getAdInfo().cpm);

        VideoAdConfig config = heard.videoConfig();
        BiddingNotifier.loadRewardVideoAd(slot("noah-reward", "1", "7"), config);
        RewardVideoWrapper reward = (RewardVideoWrapper) heard.loaded.get(2);
        assertEquals("noah", reward.getAdInfo().adnName);
        assertEquals("7", reward.getCpm());
        assertEquals(1, AdTestEnv.events("ad_pre_show").size()); // a direct reward request reports it at load

        // An empty unit id fails with 40001, the only error among the four loads of this test.
        BiddingNotifier.loadRewardVideoAd(slot("", "1", "7"), heard.videoConfig());
        assertEquals(Collections.singletonList(40001), heard.errors);
    }

    @Test
    public void uninitializedNoahAnswers60006AndInitRunsOnce() throws Exception {
        // sdkInitialized is private and static, so it is set to false through reflection to make
        // the load below meet an uninitialized SDK.
        Field initialized = BiddingNotifier.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // The failure reaches both the listener and an ad_fail event, whose code field holds the
        // string '60006'.
        BiddingNotifier.loadRewardVideoAd(slot("noah-reward", "1", "7"), heard.videoConfig());
        assertEquals(Collections.singletonList(60006), heard.errors);
        assertEquals("60006", AdTestEnv.events("ad_fail").get(0).getString("code"));

        // Two calls with the same key give one ad_sdk_init event, so the second call does not init
        // again.
        BiddingNotifier.initSdk(RuntimeEnvironment.getApplication(), "noah-key");
        BiddingNotifier.initSdk(RuntimeEnvironment.getApplication(), "noah-key");
        assertEquals(1, AdTestEnv.events("ad_sdk_init").size());
    }

    @Test
    public void noahWinAndLossNoticesCarryTheComputedPrices() throws Exception {
        // Noah bids 900, the first price in every noah notice below; gdt's cpm 8.5 gives ylh=850
        // in the win notice.
        StandInAd.setPrice("noah-bid", 900);
        BiddingNotifier.loadRewardVideoAd(slot("noah-bid", "2", "5"), heard.videoConfig());
        RewardVideoWrapper noah = (RewardVideoWrapper) heard.loaded.get(0);

        RewardVideoWrapper gdt = new RewardVideoWrapper("gdt");
        gdt.setAdInfo(AdInfo.create(AdTestEnv.SLOT, "g", "gdt", "g-1"));
        gdt.getAdInfo().cpm = "8.5";
        // Both notify methods take the winner before the loser: here noah wins over gdt, then gdt
        // wins over noah, then no one wins over noah.
        BiddingNotifier.notifyBiddingWin(AdTestEnv.SLOT, noah, gdt);
        gdt.getAdInfo().cpm = "1"; // "1" stands for the slot's lowest cpm
        // The loss notice carries lowest_cpm 6 times 100, so ylh=600.
        BiddingNotifier.notifyBiddingLoss(AdTestEnv.SLOT, gdt, noah);
        BiddingNotifier.notifyBiddingLoss(AdTestEnv.SLOT, null, noah); // no winner: the average cpm, cut
        // The no-winner price of 1200 is below 12.8 × 100 = 1280, the uncut average the feed win
        // further down carries.
        assertEquals(List.of("win:900:0:ylh=850/0", "loss:900:1:ylh=600/1", "loss:900:1:other=1200/1"),
                ((NoahAd) noah.rewardedAd).notices);

        // a noah feed ad that wins hears the loser's price, or the slot's average cpm with no loser
        StandInAd.setPrice("noah-feed-loser", 700);
        // Index 0 of loaded holds the earlier reward ad, so the loser with price 700 lands at
        // index 1 and the winner, which keeps cpm '5', at index 2.
        BiddingNotifier.loadFeedAd(slot("noah-feed-loser", "2", "5"), heard.feed(), null, "", false);
        BiddingNotifier.loadFeedAd(slot("noah-feed-winner", "1", "5"), heard.feed(), null, "", false);
        UnionFeedAd loser = (UnionFeedAd) heard.loaded.get(1);
        UnionFeedAd winner = (UnionFeedAd) heard.loaded.get(2);
        BiddingNotifier.notifyBiddingWin(AdTestEnv.SLOT, winner, loser);
        // With no loser the win notice carries avg_cpm 12.8 as 1280.
        BiddingNotifier.notifyBiddingWin(AdTestEnv.SLOT, winner, null);
        assertEquals(List.of("win:700", "win:1280"), winner.getNoahFeedAd().notices);
        // Only the winner hears notices, and neither call logs an ad_bidding_error event.
        assertTrue(loser.getNoahFeedAd().notices.isEmpty());
        assertTrue(AdTestEnv.events("ad_bidding_error").isEmpty());
    }

    @Test
    public void noahEventsReportAndDriveTheCaches() throws Exception {
        // Replaces the slot settings with a one-entry ssp waterfall, which the shown feed ad later
        // preloads into the feed cache.
        AdTool.getAdTool().getAdxManager().setSettings(new JSONObject(
                "{'slots': {'1001': {'waterfall': [{'id': 'ssp', 'si': 'pre-1', 'cpm': '3'}]}}}"));
        VideoAdConfig config = heard.videoConfig();
        BiddingNotifier.loadRewardVideoAd(slot("noah-events", "1", "7"), config);
        RewardVideoWrapper reward = (RewardVideoWrapper) heard.loaded.get(0);
        // Cached by hand so the close below can be seen removing it.
        AdCacheManager.cacheRewardVideo(AdTestEnv.SLOT, reward);
        List<String> calls = new CopyOnWriteArrayList<>();
        reward.setAdInteractionListener(new UnionRewardVideoAd.RewardAdInteractionListener() {
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdVideoBarClick() { calls.add("click"); }
            @Override public void onRewardVerify(boolean verified, int rewardType, int amount, String name) { calls.add("reward:" + rewardType); }
            @Override public void onVideoComplete() { calls.add("complete"); }
        });
        // The noah listener is driven directly: shown maps to onAdShow, rewarded to onRewardVerify
        // with type 1, and closed adds no callback but logs one ad_watch_duration event.
        reward.rewardedAd.listener.onAdShown(reward.rewardedAd);
        reward.rewardedAd.listener.onRewarded(reward.rewardedAd);
        reward.rewardedAd.listener.onAdClosed(reward.rewardedAd);
        assertEquals(List.of("show", "reward:1"), calls);
        assertEquals(1, AdTestEnv.events("ad_watch_duration").size());
        assertTrue(AdCacheManager.rewardAds.get(AdTestEnv.SLOT).isEmpty()); // a closed ad leaves the cache

        // a unit that already has a cached ad is not asked again: the chain hears 60007
        AdCacheManager.cacheRewardVideo(AdTestEnv.SLOT, reward);
        VideoAdConfig cached = heard.videoConfig();
        cached.rewardVideo = true;
        cached.loader = new RewardWaterfallLoader(new UnionAdSlot(AdTestEnv.SLOT), cached, "none");
        heard.errors.clear();
        BiddingNotifier.loadRewardVideoAd(slot("noah-events", "1", "7"), cached);
        assertEquals(Collections.singletonList(60007), heard.errors);

        // a shown noah feed ad preloads the slot's waterfall into the feed cache
        heard.loaded.clear();
        BiddingNotifier.loadFeedAd(slot("noah-feed", "1", "5"), heard.feed(), null, "", false);
        com.noah.api.NativeAd noahFeed = ((UnionFeedAd) heard.loaded.get(0)).getNoahFeedAd();
        // an ad delivered through the list callback hears its own show
        noahFeed.listener.onAdLoaded(Collections.singletonList(noahFeed));
        List<String> shown = new CopyOnWriteArrayList<>();
        ((UnionAdWrapper) heard.loaded.get(1)).setInteractionListener(new UnionFeedAd.FeedAdInteractionListener() {
            @Override public void onAdShow(View view) { shown.add("show"); }
            @Override public void onAdClick(View view) { shown.add("click"); }
        });
        // One show callback reaches the listener set above once.
        noahFeed.listener.onAdShown(noahFeed);
        assertEquals(List.of("show"), shown);
        // The preload may finish after onAdShown returns, so the test waits for the slot to appear
        // before reading the platform of its first ad.
        TestEnv.await(() -> AdCacheManager.feedAds.containsKey(AdTestEnv.SLOT));
        assertEquals("ssp", AdCacheManager.feedAds.get(AdTestEnv.SLOT).get(0).getAdInfo().platform);
    }
}
