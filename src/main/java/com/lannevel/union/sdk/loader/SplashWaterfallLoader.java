/*
 * Runs a splash ad waterfall over a list of config entries, each giving a network id, a unit id, a
 * position, a valid time and a cpm. fallback takes the head entry, copies its values onto the slot
 * and removes it. It then posts a load to the main thread, which calls the handler for that id
 * with this loader, the listener, the timeout and the bid flag. loadFromSdk instead loads one
 * named channel, with unit ids looked up by slot id. handleError, loadNextSdk and the other
 * callbacks do nothing, so fallback is the only method here that consumes entries.
 */
package com.lannevel.union.sdk.loader;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.BiddingNotifier;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;
import com.lannevel.union.sdk.bidding.SmbAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;

import java.util.List;

public final class SplashWaterfallLoader implements AdLoader {
    UnionAdSlot adSlot;
    UnionSplashAd.UnionSplashAdListener listener;
    /**
     * Set to true in the constructor and passed to every handler call in this class.
     */
    boolean bidMode;
    /**
     * Passed to each handler except ks, whose loadSplash takes no timeout.
     */
    long timeoutMs;
    private Handler mainHandler;
    private List<AdSetting.Data.As.Wf.So> sdkConfigs;

    public SplashWaterfallLoader(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> sdkConfigs, UnionSplashAd.UnionSplashAdListener listener, long timeoutMs) {
        this.adSlot = adSlot;
        this.listener = listener;
        this.sdkConfigs = sdkConfigs;
        this.bidMode = true;
        this.timeoutMs = timeoutMs;
        mainHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void onAdDismissed() {
    }

    @Override
    public boolean isExhausted() {
        // True once fallback has consumed every config entry, or when the slot, listener or list
        // is missing.
        if (adSlot == null || listener == null || sdkConfigs == null || sdkConfigs.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onLoaded(Object rewardVideo) {
    }

    @Override
    public void fallback(String sdk) {
        if (adSlot == null || listener == null || sdkConfigs == null || sdkConfigs.size() == 0) {
            return;
        }
        // The id and unit id are copied into final locals because the entry is removed before the
        // posted task runs.
        final String adxId = sdkConfigs.get(0).getId();
        final String unitId = sdkConfigs.get(0).getSi();
        adSlot.setAdCount(1);
        // The position is stored as text; for example, pos 3 becomes "3".
        adSlot.setWf_sort(sdkConfigs.get(0).getPos() + "");
        // Set to "1" on every fallback; loadFromSdk never sets it.
        adSlot.setWf_switch("1");
        adSlot.setValid_time(sdkConfigs.get(0).getVt());
        adSlot.setCpm(sdkConfigs.get(0).getCpm());
        // Because the entry is removed before posting, a second fallback call made before the task
        // runs already sees the next entry.
        sdkConfigs.remove(0);

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Applied on the main thread, so it overwrites whatever unit id the slot held when
                // fallback was called.
                adSlot.setUnitId(unitId);
                // An id other than these six loads through tt, as in loadFromSdk, so it either
                // loads or fails on to the next entry.
                if ("gdt".equals(adxId)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    // sdk is the name given to fallback, passed unchanged to every handler.
                    GdtAdHandler.loadSplash(adSlot,
                            listener,
                            SplashWaterfallLoader.this,
                            sdk,
                            timeoutMs,
                            bidMode);
                } else if ("tt".equals(adxId)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    AdRecordWriter.loadSplash(adSlot,
                            listener,
                            SplashWaterfallLoader.this,
                            sdk,
                            timeoutMs,
                            bidMode);
                } else if ("ks".equals(adxId)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsAdHandler.loadSplash(adSlot,
                            listener,
                            SplashWaterfallLoader.this,
                            sdk,
                            bidMode);
                } else if ("noah".equals(adxId)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
                    BiddingNotifier.loadSplashAd(adSlot,
                            listener,
                            SplashWaterfallLoader.this,
                            sdk,
                            timeoutMs,
                            bidMode);
                } else if ("ssp".equals(adxId)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
                    SspAdHandler.loadSplash(adSlot,
                            listener,
                            SplashWaterfallLoader.this,
                            sdk,
                            timeoutMs,
                            bidMode);
                } else if ("smb".equals(adxId)) {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                    SmbAdHandler.loadSplash(adSlot,
                            listener,
                            SplashWaterfallLoader.this,
                            sdk,
                            timeoutMs,
                            bidMode);
                } else {
                    adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    AdRecordWriter.loadSplash(adSlot, listener, SplashWaterfallLoader.this, sdk, timeoutMs, bidMode);
                }
            }
        });
    }

    @Override
    public void loadFromSdk(String channel, String sdk) {
        // Unlike fallback, this path uses the slot's own unit lookup instead of a config entry.
        // It passes null in place of this loader.
        if (adSlot == null || listener == null) {
            return;
        }
        adSlot.setAdCount(1);
        if ("__sdk__gdt".equals(channel)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GdtAdHandler.loadSplash(adSlot, listener, null, sdk, timeoutMs, bidMode);
        } else if ("__sdk__ks".equals(channel)) {
            // Only the gdt channel sets an app id here; the ks and default branches set only the
            // unit id.
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ks"));
            KsAdHandler.loadSplash(adSlot, listener, null, sdk, bidMode);
        } else {
            // Any channel other than "__sdk__gdt" or "__sdk__ks" loads through tt.
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            AdRecordWriter.loadSplash(adSlot, listener, null, sdk, timeoutMs, bidMode);
        }
    }

    @Override
    public void updateSdkList(List<String> sdkList, UnionRewardVideoAd rewardVideoAd) {

    }

    @Override
    public boolean handleError(int code, String msg) {
        // Always false: errors are neither reported here nor used to end the waterfall.
        return false;
    }

    @Override
    public void loadNextSdk(String sdk) {

    }

}
