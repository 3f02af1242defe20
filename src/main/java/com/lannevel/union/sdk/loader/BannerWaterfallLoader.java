/*
 * Loads a single banner ad from one of two networks, gdt or tt, chosen by a channel string, and
 * reports results to the banner listener given at construction. fallback switches to the network
 * other than the one named and marks the loader as spent, so isExhausted is true from the first
 * fallback on; the remaining interface methods do nothing here.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.GdtAdHandler;

import java.util.List;

public final class BannerWaterfallLoader implements AdLoader {
    private UnionBannerAd.UnionBannerAdListener listener;
    private UnionAdSlot adSlot;
    private boolean started;

    public BannerWaterfallLoader(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
        this.adSlot = slot;
        this.listener = listener;
    }

    @Override
    public void fallback(String sdk) {
        started = true;
        // switch to the other sdk
        loadFromSdk("tt".equalsIgnoreCase(sdk) ? "__sdk__gdt":"__sdk__tt", sdk);
    }

    @Override
    public boolean handleError(int code, String msg) {
        return false;
    }

    @Override
    public boolean isExhausted() {
        return started;
    }

    @Override
    public void loadNextSdk(String sdk) {

    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onLoaded(Object rewardVideo) {

    }

    @Override
    public void loadFromSdk(String channel, String sdk) {
        // Without a slot or listener nothing is loaded and no error is reported.
        if (adSlot == null || listener == null) {
            return;
        }
        adSlot.setAdCount(1);
        // Any channel other than "__sdk__gdt", including null, takes the tt branch; only the gdt
        // branch also sets an app id on the slot.
        if ("__sdk__gdt".equals(channel)) {
            adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
            GdtAdHandler.loadBanner(adSlot, listener, null, "", false);
        } else {
            adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
            AdRecordWriter.loadBanner(adSlot, listener, null, sdk, false);
        }
    }

    @Override
    public void updateSdkList(List<String> sdkList, UnionRewardVideoAd rewardVideoAd) {

    }
}
