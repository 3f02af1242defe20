/*
 * Stand-in for the gdt ad SDK (an ad service, not available here): loads of native (draw) ads, as
 * StandInAd loads them. Each ad keeps its listeners so that its events can be fired; the fields
 * set here are its content.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

import standin.StandInAd;

public final class NativeUnifiedAds {

    public static void loadData(Context context, String unitId, int count, StandInAd.Listener<? super Data> listener) {
        StandInAd.load(unitId, count, Data::new, listener);
    }

    public static class Data extends StandInAd implements NativeUnifiedADData {
        public boolean appAd;
        public int adPatternType = 2;
        public int appStatus;
        public int progress;
        public double videoDuration = 15;
        public String appName = "";
        public int resumed;
        public boolean destroyed;
        public NativeAdContainer container;
        public MediaView mediaView;
        public NativeADMediaListener mediaListener;
        public NativeADEventListener eventListener;

        Data(String unitId) {
            super(unitId);
        }

        @Override public String getTitle() { return "title " + getAdId(); }
        @Override public double getVideoDuration() { return videoDuration; }
        @Override public String getIconUrl() { return null; }
        @Override public boolean isAppAd() { return appAd; }
        @Override public int getAdPatternType() { return adPatternType; }
        @Override public int getAppStatus() { return appStatus; }
        @Override public int getProgress() { return progress; }
        @Override public NativeUnifiedADAppMiitInfo getAppMiitInfo() { return appAd ? new NativeUnifiedADAppMiitInfo(appName) : null; }
        @Override public void setNativeAdEventListener(NativeADEventListener listener) { eventListener = listener; }
        @Override public void resume() { resumed++; }
        @Override public void destroy() { destroyed = true; }

        /**
         * This stub only keeps the container and ignores params, clickViews and creativeViews; the
         * gdt SDK registers the click views so that taps on them open the ad.
         */
        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> creativeViews) {
            this.container = container;
        }

        @Override
        public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
            this.mediaView = mediaView;
            this.mediaListener = listener;
        }
    }
}
