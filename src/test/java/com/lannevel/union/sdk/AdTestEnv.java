/*
 * Boots the SDK for Robolectric tests and gives them helpers to inspect the result. start points
 * the API host at a local ReportServer, initializes AppReportEngine and then AdUnionTool, loads
 * slot settings into the adx manager and empties the static ad caches, so each test begins from
 * the same global state. The caller owns the returned server and must stop it. waterfall turns
 * JSON strings into waterfall entries, events filters the logged events by name, and Heard builds
 * listeners that record loads and error codes into lists the tests assert on.
 */
package com.lannevel.union.sdk;

import android.app.Application;

import com.g.is.AppReportEngine;
import com.g.is.HostConstants;
import com.g.is.TestEnv;
import com.g.is.stub.ReportServer;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.cache.AdListCache;
import com.lannevel.union.sdk.dispatch.AdCacheManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the SDK as an app does: the report engine against the server stand-in, then AdUnionTool. */
public final class AdTestEnv {
    /**
     * Slot id that the tests' settings JSON keys as '1001' and that ad infos and cache lookups
     * use.
     */
    public static final long SLOT = 1001;

    /**
     * The settings string may use single quotes, which org.json's JSONObject parser accepts; a
     * malformed string throws JSONException after the SDK has started but before the caches are
     * cleared.
     */
    public static ReportServer start(String settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer server = new ReportServer("127.0.0.1", 0);
        // Set before the report engine and AdUnionTool start, so their reports go to the local
        // server from the first one on.
        HostConstants.ApiHostConfig.apiHost = server.host();
        TestEnv.resetReporter();
        AppReportEngine.init(app, new AppReportEngine.ConfigBuilder().setProject("p").setLogStoreName("s").setChannel("c"));
        Map<String, String> appIds = new HashMap<>();
        // Each of the eight networks gets an app id made of its name plus '-app', so 'gdt' maps to
        // 'gdt-app'.
        for (String network : new String[]{"gdt", "tt", "ks", "noah", "adx", "ssp", "op", "smb"}) {
            appIds.put(network, network + "-app");
        }
        AdUnionTool.init(app, appIds);
        // Applied after AdUnionTool.init, so the settings given here are the ones in force when
        // the test starts.
        AdTool.getAdTool().getAdxManager().setSettings(new JSONObject(settings));
        // These caches are static maps keyed by slot id, so without clearing them an ad cached by
        // one test would still be found by the next.
        AdCacheManager.rewardAds.clear();
        AdCacheManager.feedAds.clear();
        AdCacheManager.fullScreenAds.clear();
        AdListCache.bannerAds.clear();
        return server;
    }

    /**
     * Each JSON string becomes one So entry, in argument order; no arguments give an empty list,
     * and a malformed string throws JSONException.
     */
    public static List<AdSetting.Data.As.Wf.So> waterfall(String... entries) throws Exception {
        List<AdSetting.Data.As.Wf.So> list = new CopyOnWriteArrayList<>();
        for (String entry : entries) {
            list.add(new AdSetting.Data.As.Wf.So(new JSONObject(entry)));
        }
        return list;
    }

    /** The logged events of that name. */
    public static List<JSONObject> events(String name) throws Exception {
        // Scans every logged event in order; getString throws JSONException for an event without
        // event_name, so such an event fails the test instead of being skipped.
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : TestEnv.loggedEvents()) {
            if (name.equals(event.getString("event_name"))) {
                found.add(event);
            }
        }
        return found;
    }

    /** Listeners that collect what they hear. */
    public static final class Heard {
        /**
         * Every listener built by this Heard adds here in arrival order, and a feed load adds each
         * ad of its batch; the copy-on-write list lets callbacks add while a test reads it.
         */
        public final List<Object> loaded = new CopyOnWriteArrayList<>();
        /**
         * Only the code is kept; the message is dropped.
         */
        public final List<Integer> errors = new CopyOnWriteArrayList<>();

        /**
         * Both listeners share loaded and errors, so reward and full-screen loads land in the same
         * lists; rewardVideo and loader are left for the caller to set.
         */
        public VideoAdConfig videoConfig() {
            VideoAdConfig config = new VideoAdConfig();
            config.rewardListener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                @Override public void onLoad(UnionRewardVideoAd ad) { loaded.add(ad); }
                @Override public void onError(int code, String message) { errors.add(code); }
            };
            config.fullScreenListener = new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                @Override public void onLoad(UnionFullScreenVideoAd ad) { loaded.add(ad); }
                @Override public void onError(int code, String message) { errors.add(code); }
            };
            return config;
        }

        /**
         * Each call returns a new listener over the same lists, so several loads on one Heard
         * accumulate, and indexes into loaded follow load order.
         */
        public UnionFeedAd.UnionFeedAdListener feed() {
            return new UnionFeedAd.UnionFeedAdListener() {
                @Override public void onLoad(List<UnionFeedAd> ads) { loaded.addAll(ads); }
                @Override public void onError(int code, String message) { errors.add(code); }
            };
        }

        public UnionSplashAd.UnionSplashAdListener splash() {
            return new UnionSplashAd.UnionSplashAdListener() {
                @Override public void onLoad(UnionSplashAd ad) { loaded.add(ad); }
                @Override public void onError(int code, String message) { errors.add(code); }
            };
        }

        public UnionBannerAd.UnionBannerAdListener banner() {
            return new UnionBannerAd.UnionBannerAdListener() {
                @Override public void onLoad(UnionBannerAd ad) { loaded.add(ad); }
                @Override public void onError(int code, String message) { errors.add(code); }
            };
        }
    }
}
