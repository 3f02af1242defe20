/*
 * Runs the rewarded-video waterfall over a queue of network names. The queue is fetched at
 * construction for a thread id, can be replaced through updateSdkList, and is consumed from the
 * head by fallback and loadNextSdk. Each pop posts a load onto the main thread, which sets the
 * slot's ids for that network and calls its handler with the shared callbacks. A "priority_ad"
 * entry is served from the ad stored by updateSdkList when there is one, and otherwise from the
 * adx handler. When the queue runs out, isExhausted is true and handleError hands the error to the
 * reward listener.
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
import com.lannevel.union.sdk.bidding.AdxAdHandler;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;
import com.lannevel.union.sdk.bidding.OpAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;

import java.util.List;

public final class RewardWaterfallLoader implements AdLoader {
    UnionAdSlot adSlot;
    VideoAdConfig callbacks;
    private List<String> sdkQueue;
    UnionRewardVideoAd rewardAd;
    private Handler mainHandler;

    public RewardWaterfallLoader(UnionAdSlot adSlot, VideoAdConfig callbacks, String threadId) {
        this.callbacks = callbacks;
        this.adSlot = adSlot;
        sdkQueue = AdTool.getAdTool().getAdxManager().getBackupSdkList(threadId);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean handleError(int code, String msg) {
        // True means the error went to the reward listener, if there is one, and the waterfall
        // ends; false leaves the error unreported so another entry can be tried.
        if (adSlot == null || callbacks.rewardListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            if (callbacks.rewardListener != null) {
                this.callbacks.rewardListener.onError(code, msg);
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
        // Same condition as handleError, but nothing is reported.
        if (adSlot == null || callbacks.rewardListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void loadNextSdk(String sdk) {
        if (adSlot == null || callbacks.rewardListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            return;
        }
        String nextSdk = sdkQueue.get(0);
        // Each pop is permanent, so later calls do not retry this entry.
        sdkQueue.remove(0);
        adSlot.setAdCount(1);
        // The argument passed as sdk becomes callbacks.adSlotId inside loadSdk.
        loadSdk(nextSdk, sdk);
    }

    @Override
    public void onLoaded(Object rewardVideo) {
        if (callbacks != null && callbacks.rewardListener != null) {
            callbacks.rewardListener.onLoad((UnionRewardVideoAd) rewardVideo);
        }
    }

    @Override
    public void loadFromSdk(String channel, String sdk) {

    }

    @Override
    public void updateSdkList(List<String> sdkList, UnionRewardVideoAd rewardVideoAd) {
        // A null queue adopts the given list object itself; otherwise the existing list is emptied
        // and refilled in place.
        if (sdkQueue == null) {
            sdkQueue = sdkList;
        } else {
            sdkQueue.clear();
            sdkQueue.addAll(sdkList);
        }
        List<String> notSupportSdkList = AdTool.getAdTool().getAdxManager().getNotSupportSdkList();
        if (notSupportSdkList != null && notSupportSdkList.size() > 0) {
            if (sdkQueue != null && sdkQueue.size() > 0) {
                // Example: ["priority_ad", "__sdk__gdt", "__sdk__ks"] with ["__sdk__ks"]
                // unsupported leaves ["priority_ad", "__sdk__gdt"]; removeAll drops every matching
                // entry.
                sdkQueue.removeAll(notSupportSdkList);
            }
        }
        // Kept for a later "priority_ad" entry, which reports this ad instead of loading one; with
        // null, that entry loads from adx.
        rewardAd = rewardVideoAd;
    }

    @Override
    public void fallback(String sdk) {
        if (adSlot == null || callbacks.rewardListener == null || sdkQueue == null || sdkQueue.size() == 0) {
            return;
        }
        // Example: queue ["__sdk__tt", "__sdk__gdt"] after a tt failure skips tt and loads gdt; if
        // tt were the only entry it would be loaded anyway.
        String nextSdk = sdkQueue.get(0);
        sdkQueue.remove(0);
        // skip a backup entry for the same sdk that has just failed
        if (("__sdk__gdt".equalsIgnoreCase(nextSdk) && "gdt".equals(sdk) && sdkQueue.size() > 0)
                || ("__sdk__tt".equalsIgnoreCase(nextSdk) && "tt".equals(sdk) && sdkQueue.size() > 0)) {
            nextSdk = sdkQueue.get(0);
            sdkQueue.remove(0);
        }
        adSlot.setAdCount(1);
        loadSdk(nextSdk, sdk);
    }

    private void loadSdk(final String sdk, String adxId) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        callbacks.adSlotId = adxId;
        // Both fields are reset on the caller's thread before posting, so every attempt starts
        // with rewardVideo false.
        callbacks.rewardVideo = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("__sdk__gdt".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt", "rw"));
                    // Only the gdt branch also sets a slot type taken from the ad manager.
                    adSlot.setSlotType(AdTool.getAdTool().getAdxManager().getSlotType(adSlot.getSlotId(), "gdt"));
                    GdtAdHandler.loadRewardVideo(adSlot, callbacks);
                } else if ("__sdk__ks".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks", "rw"));
                    KsAdHandler.loadRewardVideo(adSlot, callbacks);
                } else if ("__sdk__op".equals(sdk)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("op"));
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "op", "rw"));
                    OpAdHandler.loadRewardVideo(adSlot, callbacks);
                } else if ("__sdk__ssp".equals(sdk)) {
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp", "rw"));
                    SspAdHandler.loadRewardVideo(adSlot, callbacks);
                } else if ("priority_ad".equalsIgnoreCase(sdk)) {
                    if (rewardAd != null) {
                        // Reports the stored ad right away, with no network request.
                        callbacks.rewardListener.onLoad(rewardAd);
                    } else {
                        // Passes this loader along with the reward listener instead of the
                        // callbacks object.
                        AdxAdHandler.loadRewardVideo(adSlot, "adx", callbacks.rewardListener, RewardWaterfallLoader.this, false);
                    }
                } else {
                    // "__sdk__tt" and any unknown entry fall back to tt
                    adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt", "rw"));
                    AdRecordWriter.loadRewardVideo(adSlot, callbacks);
                }
            }
        });
    }
}
