/*
 * Tests draw-video ads: how DrawVideoLoader walks a slot's tt, gdt and ks unit ids until one
 * loads, and how DrawVideoAdImpl wraps each network's ad type, renders its view, forwards network
 * callbacks to its listeners and reports events. The two listeners append each callback to events
 * and each rendered view to rendered, so assertions read both in callback order. Each test starts
 * the SDK with SETTINGS and stops the report server afterwards; network ads come from StandInAd
 * loads that deliver before load returns.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTDrawAds;
import com.g.is.stub.ReportServer;
import com.kwad.sdk.api.KsDrawAds;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.DrawVideoAdImpl;
import com.lannevel.union.sdk.loader.DrawVideoLoader;
import com.qq.e.ads.nativ.NativeUnifiedAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInAd;

@RunWith(RobolectricTestRunner.class)
public class DrawVideoTest {
    /**
     * Slot 1001 has empty tt and gdt unit ids so only ks can load; 1002 has all three plus a types
     * entry for tt; 1003 has no ks entry and an empty tt id, leaving only gdt.
     */
    private static final String SETTINGS = "{'slots': {'1001': {'units': {'tt': '', 'gdt': '', 'ks': 'k1'}},"
            + " '1002': {'units': {'tt': 't2', 'gdt': 'g2', 'ks': 'k2'}, 'types': {'tt': 1}},"
            + " '1003': {'units': {'tt': '', 'gdt': 'g3'}}}}";

    /**
     * Interaction and video callbacks both append here, so order across the two listeners is kept.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each impl renders once its interaction listener is set, so index n is the view of the nth
     * impl given one in the test.
     */
    private final List<View> rendered = new CopyOnWriteArrayList<>();
    private ReportServer server;

    private final UnionDrawVideoAd.InteractionListener interaction = new UnionDrawVideoAd.InteractionListener() {
        @Override
        public void onRenderSuccess(View view, float width, float height) {
            rendered.add(view);
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            events.add("renderFail:" + code);
        }

        @Override
        public void onAdClick(View view, int type) {
            events.add("click");
        }

        @Override
        public void onAdShow(View view, int type) {
            events.add("show");
        }
    };

    private final UnionDrawVideoAd.VideoListener video = new UnionDrawVideoAd.VideoListener() {
        @Override public void onVideoAdStartPlay() { events.add("start"); }
        @Override public void onVideoAdPaused() { events.add("pause"); }
        @Override public void onVideoAdContinuePlay() { events.add("continue"); }
        @Override public void onVideoAdComplete() { events.add("complete"); }
        @Override public void onVideoError(int errorCode, int extraCode) { events.add("error:" + errorCode); }
        @Override public void onVideoLoad() { events.add("load"); }
        @Override public void onProgressUpdate(long current, long duration) { events.add("progress"); }
    };

    @Before
    public void setUp() throws Exception {
        server = AdTestEnv.start(SETTINGS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Works only when the network calls back before load returns: errors are ignored, and
     * ads.get(0) throws IndexOutOfBoundsException if nothing was loaded.
     */
    private static <T> T load(StandInAdLoad<T> load, String unitId) {
        List<T> ads = new CopyOnWriteArrayList<>();
        load.load(RuntimeEnvironment.getApplication(), unitId, 1, new StandInAd.Listener<T>() {
            @Override
            public void onLoad(List<? extends T> loaded) {
                ads.addAll(loaded);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        return ads.get(0);
    }

    /**
     * Lets load take method references such as TTDrawAds::loadDrawFeed.
     */
    interface StandInAdLoad<T> {
        void load(Context context, String unitId, int count, StandInAd.Listener<T> listener);
    }

    /**
     * Slot 1002, unit 'u' and id 'id-1'; only the platform varies between calls.
     */
    private static AdInfo info(String platform) {
        return AdInfo.create(1002, "u", platform, "id-1");
    }

    /**
     * Scene picks the layout the tests expect: scenes 1 and 2 fill ad_title and ad_action, scene 0
     * a button and a detail card shown after a delay.
     */
    private static UnionAdSlot slot(int scene) {
        UnionAdSlot slot = new UnionAdSlot(1002);
        slot.setScene(scene);
        return slot;
    }

    /**
     * findViewById returns null for an id not in the tree, so a missing view fails with
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void drawVideoLoaderRotatesTtGdtKs() throws Exception {
        List<UnionDrawVideoAd> loaded = new CopyOnWriteArrayList<>();
        UnionDrawVideoAd.UnionDrawVideoAdListener listener = new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onLoad(List<UnionDrawVideoAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error");
            }
        };
        // Trace for slot 1001 starting at tt: tt and gdt have empty unit ids and fail, logging
        // ad_fail in that order, then ks loads k1; ks is the last network, so the loader is
        // exhausted.
        DrawVideoLoader loader = new DrawVideoLoader(new UnionAdSlot(AdTestEnv.SLOT), listener);
        loader.loadFromSdk("__sdk__tt", "");
        assertEquals(1, loaded.size());
        assertEquals("ks", loaded.get(0).source());
        assertTrue(loader.isExhausted());
        assertEquals("tt", AdTestEnv.events("ad_fail").get(0).getString("network"));
        assertEquals("gdt", AdTestEnv.events("ad_fail").get(1).getString("network"));

        // Slot 1002 in scene 1 loads from tt at once, leaving gdt and ks untried, so the loader is
        // not exhausted.
        DrawVideoLoader first = new DrawVideoLoader(slot(1), listener);
        first.loadFromSdk("__sdk__tt", "");
        assertEquals("tt", loaded.get(1).source());
        assertFalse(first.isExhausted());

        // Slot 1003 fails at tt, whose id is empty, and loads from gdt with unit g3.
        new DrawVideoLoader(new UnionAdSlot(1003), listener).loadFromSdk("__sdk__tt", "");
        assertEquals("gdt", loaded.get(2).source());
        // Titles start with 'title ' plus the unit id, which shows which unit each ad came from;
        // durations read as 15 seconds.
        assertTrue(loaded.get(0).getTitle().startsWith("title k1-"));
        assertTrue(loaded.get(2).getTitle().startsWith("title g3-"));
        assertEquals(15.0, loaded.get(0).getVideoDuration(), 0.0001);
        assertEquals(15.0, loaded.get(2).getVideoDuration(), 0.0001);
    }

    @Test
    public void ttFeedRendersBySceneAndReportsShow() throws Exception {
        TTDrawAds.DrawFeed ad = load(TTDrawAds::loadDrawFeed, "t2");
        // Interaction type 4 selects the action text asserted below.
        ad.interactionType = 4;
        AdInfo info = info("tt");
        info.title = ad.getTitle();
        info.durationMillis = 15000;
        DrawVideoAdImpl impl = new DrawVideoAdImpl(ad, info, slot(1));
        impl.setVideoListener(video);
        impl.setInteractionListener(interaction);
        // The impl rendered when setInteractionListener ran, so its view is the first in rendered.
        View view = rendered.get(0);
        assertEquals(ad.getTitle(), text(view, R.id.ad_title));
        assertEquals("立即下载", text(view, R.id.ad_action));
        assertEquals("看完视频领取奖励", text(view, R.id.tv_ad_desc));

        // The show logs both ad_show and ad_exposure once.
        ad.interactionListener.onAdShow(ad);
        ad.interactionListener.onAdCreativeClick(view, ad);
        ad.videoListener.onVideoAdStartPlay(ad);
        assertEquals(List.of("show", "click", "start"), events);
        assertEquals(1, AdTestEnv.events("ad_show").size());
        assertEquals(1, AdTestEnv.events("ad_exposure").size());
        // A second finished download for the same ad logs nothing more, leaving one
        // ad_download_finished event.
        ad.downloadListener.onDownloadFinished(100, "f", "app");
        ad.downloadListener.onDownloadFinished(100, "f", "app");
        assertEquals(1, AdTestEnv.events("ad_download_finished").size());
        // A record ending with the ad title is kept under info.requestId in the 'union_ad_records'
        // preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("union_ad_records", Context.MODE_PRIVATE)
                .getString(info.requestId, "").endsWith(ad.getTitle()));

        TTDrawAds.DrawFeed plain = load(TTDrawAds::loadDrawFeed, "t2");
        // Scene 0 appends ' >' to this button text and shows the ad description in tv_app_desc.
        plain.buttonText = "查看详情";
        DrawVideoAdImpl scene0 = new DrawVideoAdImpl(plain, info("tt"), slot(0));
        scene0.setInteractionListener(interaction);
        assertEquals("查看详情 >", text(rendered.get(1), R.id.btn_video_ad_action));
        assertEquals(plain.getDescription(), text(rendered.get(1), R.id.tv_app_desc));
        // render hides the detail card; after 6 seconds of main-looper time it is visible and the
        // button selected, so the reveal is posted to the main looper within that delay.
        scene0.render();
        assertEquals(View.GONE, rendered.get(1).findViewById(R.id.rl_ad_detail_card).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, rendered.get(1).findViewById(R.id.rl_ad_detail_card).getVisibility());
        assertTrue(rendered.get(1).findViewById(R.id.btn_video_ad_action).isSelected());
        assertSame(rendered.get(1), scene0.getDrawView());
        // release clears the draw view, so getDrawView answers null afterwards.
        scene0.release();
        assertNull(scene0.getDrawView());

        // released while the detail animation runs: neither its end nor its delayed steps reach the view
        DrawVideoAdImpl released = new DrawVideoAdImpl(load(TTDrawAds::loadDrawFeed, "t2"), info("tt"), slot(0));
        released.setInteractionListener(interaction);
        released.render();
        released.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void expressKsGdtAndAdxForwardTheirEvents() throws Exception {
        TTDrawAds.ExpressDraw express = load(TTDrawAds::loadExpressDraw, "t2");
        DrawVideoAdImpl expressImpl = new DrawVideoAdImpl(express, info("tt"), slot(0));
        expressImpl.setVideoListener(video);
        expressImpl.setInteractionListener(interaction);
        // The express ad's own view is what rendered receives.
        assertSame(express.getExpressAdView(), rendered.get(0));
        // Click type 2 becomes 'click' and video error 5 becomes 'error:5'; release then destroys
        // the express ad.
        express.interactionListener.onAdClicked(rendered.get(0), 2);
        express.videoListener.onVideoError(5, 6);
        expressImpl.release();
        assertTrue(express.destroyed);

        Robolectric.buildActivity(Activity.class).setup();
        KsDrawAds.Draw ks = load(KsDrawAds::loadDrawAd, "k2");
        DrawVideoAdImpl ksImpl = new DrawVideoAdImpl(ks, info("ks"), 0, slot(0));
        ksImpl.setVideoListener(video);
        ksImpl.setInteractionListener(interaction);
        assertNotNull(rendered.get(1));
        // ks show and play end map to 'show' and 'complete'.
        ks.interactionListener.onAdShow();
        ks.interactionListener.onVideoPlayEnd();

        NativeUnifiedAds.Data gdt = load(NativeUnifiedAds::loadData, "g2");
        // An app ad in status 4 at progress 50: after onADStatusChanged the action text shows the
        // 50 in the asserted text.
        gdt.appAd = true;
        gdt.appStatus = 4;
        gdt.progress = 50;
        DrawVideoAdImpl gdtImpl = new DrawVideoAdImpl(gdt, info("gdt"), 2, slot(2));
        gdtImpl.setVideoListener(video);
        gdtImpl.setInteractionListener(interaction);
        assertEquals(gdt.getTitle(), text(rendered.get(2), R.id.ad_title));
        gdt.eventListener.onADStatusChanged();
        assertEquals("下载50%", text(rendered.get(2), R.id.ad_action));
        gdt.eventListener.onADClicked();
        gdt.mediaListener.onVideoStart();
        // resume reaches the gdt ad exactly once.
        gdtImpl.resume();
        assertEquals(1, gdt.resumed);

        LiquidDrawVideoAd adx = new LiquidDrawVideoAd("x1");
        DrawVideoAdImpl adxImpl = new DrawVideoAdImpl(adx, info("adx"), slot(0));
        adxImpl.setInteractionListener(interaction);
        assertSame(adx.getView(), rendered.get(3));
        // The adx ad plays only after the main looper runs the posted work, hence idle before
        // checking playing.
        adxImpl.render();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adx.playing);
        assertEquals(adx.getTitle(), adxImpl.getTitle());

        // Express click and error, ks show and complete, gdt click and start, in that order; the
        // adx ad adds no events, and the two clicks give two ad_click events.
        assertEquals(List.of("click", "error:5", "show", "complete", "click", "start"), events);
        assertEquals(2, AdTestEnv.events("ad_click").size());
    }

    @Test
    public void validityEndsWithTheCacheTime() throws Exception {
        AdInfo info = info("gdt");
        DrawVideoAdImpl impl = new DrawVideoAdImpl(load(NativeUnifiedAds::loadData, "g2"), info, 0, slot(0));
        assertTrue(impl.isValid());
        // Before this line the ad is valid; a 1 ms cache time followed by a 5 ms sleep puts the
        // check past the limit, so isValid turns false.
        info.cacheTimeMillis = 1;
        Thread.sleep(5);
        assertFalse(impl.isValid());
    }
}
