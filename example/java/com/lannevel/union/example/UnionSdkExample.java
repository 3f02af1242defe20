/*
 * Runs the whole ad path once on the JVM and prints what comes back. The order of steps matters.
 * The report host is set before the engine starts. AdUnionTool.init runs before any loader,
 * because AdFlow takes its context from it. The reward chain is awaited for up to ten seconds on a
 * latch, but the draw video load is not awaited, and the event log is read right after that load
 * is started.
 */
package com.lannevel.union.example;

import android.app.Application;

import com.g.is.AppReportEngine;
import com.g.is.ChannelHelper;
import com.g.is.HostConstants;
import com.g.is.stub.ReportServer;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.loader.DrawVideoLoader;
import com.lannevel.union.sdk.loader.WaterfallRewardVideoLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

/**
 * The app's part, with Robolectric standing in for the device: start the report engine against the
 * report-server stand-in and the ad layer, load one reward video over a two-entry waterfall and one
 * draw video, and print what the listeners receive and the events that reached the log.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionSdkExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportServer server = new ReportServer("127.0.0.1", 0);
        // ServiceLocator reads apiHost on each lookup and rebuilds its Retrofit when the value
        // changes, so setting it here points every report at the local server.
        HostConstants.ApiHostConfig.apiHost = server.host();
        AppReportEngine.init(app, new AppReportEngine.ConfigBuilder().setProject("demo").setLogStoreName("events")
                .setChannel(ChannelHelper.getChannel(app)).setSdkVersion("1.0"));
        Map<String, String> appIds = new HashMap<>();
        // Each network gets the id "demo-" plus its name, so getAppId("noah") returns "demo-noah",
        // which init hands to BiddingNotifier.
        for (String network : new String[]{"gdt", "tt", "ks", "noah", "adx"}) {
            appIds.put(network, "demo-" + network);
        }
        AdUnionTool.init(app, appIds);
        // The adx settings give slot 2001 the tt unit "draw-tt", and the draw video below uses
        // that slot.
        AdTool.getAdTool().getAdxManager().setSettings(new JSONObject("{'slots': {'2001': {'units': {'tt': 'draw-tt'}}}}"));

        // reward video: the ks entry has no unit and fails, so the gdt entry is loaded
        final CountDownLatch rewardDone = new CountDownLatch(1);
        VideoAdConfig config = new VideoAdConfig();
        // With rewardVideo true, AdFlow hands a loaded ad to config.loader rather than to
        // rewardListener; errors reach the loader either way.
        config.rewardVideo = true;
        config.rewardListener = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                System.out.println("reward video loaded: source=" + ad.getAdInfo().source + " cpm=" + ad.getCpm());
                // Both callbacks count down, so the await below ends on success or failure alike.
                rewardDone.countDown();
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("reward video failed: " + code + " " + message);
                rewardDone.countDown();
            }
        };
        List<AdSetting.Data.As.Wf.So> waterfall = new ArrayList<>();
        waterfall.add(new AdSetting.Data.As.Wf.So(new JSONObject("{'id': 'ks', 'si': '', 'cpm': '12', 'pos': 1}")));
        waterfall.add(new AdSetting.Data.As.Wf.So(new JSONObject("{'id': 'gdt', 'si': 'reward-gdt', 'cpm': '9.5', 'pos': 2}")));
        WaterfallRewardVideoLoader rewardLoader = new WaterfallRewardVideoLoader(new UnionAdSlot(1001), config, waterfall,
                new CyclicBarrier(1), null);
        // AdFlow.loadRewardVideo(slot, config) takes the chain from config.loader, so the loader
        // is stored here before the first load starts.
        config.loader = rewardLoader;
        rewardLoader.loadNextSdk("reward-unit");
        // The result of await is ignored, so after ten seconds without a callback the run goes on.
        rewardDone.await(10, TimeUnit.SECONDS);

        // draw video: tt first; slot type 1 asks for a self-rendered ad
        UnionAdSlot drawSlot = new UnionAdSlot(2001);
        drawSlot.setSlotType(1);
        new DrawVideoLoader(drawSlot, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onLoad(List<UnionDrawVideoAd> ads) {
                System.out.println("draw video loaded: source=" + ads.get(0).source() + " title=" + ads.get(0).getTitle());
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("draw video failed: " + code + " " + message);
            }
        }).loadFromSdk("__sdk__tt", "");

        StringBuilder names = new StringBuilder();
        // Each line of log_data.dat is one JSON event, and its event_name is appended after a
        // space, so names A and B print as "logged events: A B".
        for (String line : Files.readAllLines(new File(app.getFilesDir(), "log_data.dat").toPath())) {
            names.append(' ').append(new JSONObject(line).getString("event_name"));
        }
        System.out.println("logged events:" + names);
        server.stop();
    }
}
