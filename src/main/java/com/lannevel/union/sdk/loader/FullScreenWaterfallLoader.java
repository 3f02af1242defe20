/*
 * Runs a full-screen ad waterfall over a queue of backup network names fetched at construction for
 * a thread id. Each call to fallback or loadNextSdk pops the head of the queue and posts a load
 * onto the main thread. There the slot gets that network's app and unit ids, and then the matching
 * handler is called. The slot and callbacks are shared with those handlers and are changed on
 * every attempt. Once the queue is empty, isExhausted is true and handleError passes the error to
 * the full-screen listener.
 */
package com.lannevel.union.sdk.loader;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.VideoAdConfig;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;

import java.util.List;

public final class FullScreenWaterfallLoader implements AdLoader {
    private Handler mainHandler;

    UnionAdSlot adSlot;
    VideoAdConfig callbacks;
    private List<String> sdkQueue;

    public FullScreenWaterfallLoader(UnionAdSlot adSlot, VideoAdConfig callbacks, String threadId) {
        this.adSlot = adSlot;
        this.callbacks = callbacks;
        sdkQueue = AdTool.getAdTool().getAdxManager().getFullScreenBackupSdkList(threadId);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean handleError(int code, String msg) {
        // True means no further attempt can be made and the error has been passed on; false
        // reports nothing, leaving the next queue entry to be tried.
        if (adSlot == null || callbacks.fullScreenListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            if (callbacks.fullScreenListener != null) {
                this.callbacks.fullScreenListener.onError(code, msg);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public boolean isExhausted() {
        if (adSlot == null || callbacks.fullScreenListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void loadNextSdk(String sdk) {
        if (adSlot == null || callbacks.fullScreenListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            return;
        }
        String nextSdk = sdkQueue.get(0);
        // Popping the head consumes the entry, so later calls move on down the queue.
        sdkQueue.remove(0);
        adSlot.setAdCount(1);
        loadSdk(nextSdk);
    }

    @Override
    public void onLoaded(Object rewardVideo) {
        // The cast requires a UnionRewardVideoAd, and the result goes to the reward listener, not
        // the full-screen one.
        if (callbacks != null && callbacks.rewardListener != null) {
            callbacks.rewardListener.onLoad((UnionRewardVideoAd) rewardVideo);
        }
    }

    @Override
    public void loadFromSdk(String channel, String sdk) {

    }

    @Override
    public void updateSdkList(List<String> sdkList, UnionRewardVideoAd rewardVideoAd) {

    }

    @Override
    public void fallback(String sdk) {
        if (callbacks == null || adSlot == null || callbacks.fullScreenListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            return;
        }
        // Example: queue ["__sdk__gdt", "__sdk__ks"] after a gdt failure pops gdt, finds one entry
        // left and loads ks; with queue ["__sdk__gdt"] alone the size check fails and gdt is
        // loaded again.
        String nextSdk = sdkQueue.get(0);
        sdkQueue.remove(0);
        // skip a backup entry for the same sdk that has just failed
        if (("__sdk__gdt".equalsIgnoreCase(nextSdk) && "gdt".equals(sdk) && sdkQueue.size() > 0)
                || ("__sdk__tt".equalsIgnoreCase(nextSdk) && "tt".equals(sdk) && sdkQueue.size() > 0)) {
            nextSdk = sdkQueue.get(0);
            sdkQueue.remove(0);
        }
        adSlot.setAdCount(1);
        // Records the failed network on the callbacks before the load is posted; loadNextSdk does
        // not set it.
        callbacks.adSlotId = sdk;
        loadSdk(nextSdk);
    }

    private void loadSdk(final String sdk) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // The slot is configured inside the posted task, so its unit and app ids are written on
        // the main thread after this method returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("__sdk__gdt".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt", "fs"));
                    GdtAdHandler.loadFullScreen(adSlot, callbacks);
                } else if ("__sdk__ks".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks", "fs"));
                    KsAdHandler.loadFullScreen(adSlot, callbacks);
                } else if ("__sdk__ssp".equals(sdk)) {
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp", "fs"));
                    SspAdHandler.loadFullScreen(adSlot, callbacks);
                } else {
                    // "__sdk__tt" and any unknown entry fall back to tt
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt", "fs"));
                    AdRecordWriter.loadFullScreen(adSlot, callbacks);
                }
            }
        });
    }
}
