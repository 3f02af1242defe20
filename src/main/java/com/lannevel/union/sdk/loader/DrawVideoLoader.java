/*
 * Loads draw video ads for one slot through a platform handler chosen by name. fallback picks the
 * next platform after the one that last served and calls loadFromSdk with it. loadFromSdk fills
 * the slot's unit id and hands the slot, this loader and the listener to that platform's handler.
 * fallback also counts its calls to set the flag that isExhausted returns, so only the first
 * fallback leaves the loader not exhausted.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;

import java.util.List;

/**
 * Draw 视频广告加载器
 */
public final class DrawVideoLoader implements AdLoader {
    private UnionDrawVideoAd.UnionDrawVideoAdListener listener;
    private UnionAdSlot slot;
    /**
     * Counts fallback calls. It is only used to set exhausted from the second call on.
     */
    private int requestCount;
    private boolean exhausted;

    public DrawVideoLoader(UnionAdSlot unionAdSlot, UnionDrawVideoAd.UnionDrawVideoAdListener drawVideoAdListener) {
        this.slot = unionAdSlot;
        this.listener = drawVideoAdListener;
    }

    @Override
    public void onLoaded(final Object ad) {
    }

    /**
     * 根据上一个广告平台切换到下一个平台进行加载，第二次起标记为已用尽
     *
     * @param adServer 上一个广告平台
     */
    @Override
    public void fallback(final String adServer) {
        // The first call loads. From the second call on, isExhausted reports true.
        requestCount++;
        if (requestCount >= 2) {
            exhausted = true;
        }

        // Order is tt, then gdt, then ks. Any other value, including "ks" or null, goes back to
        // tt. For example, fallback("TT") loads "__sdk__gdt", since the match ignores case.
        String adServerId = "__sdk__tt";
        if ("tt".equalsIgnoreCase(adServer)) {
            adServerId = "__sdk__gdt";
        } else if ("gdt".equalsIgnoreCase(adServer)) {
            adServerId = "__sdk__ks";
        }
        // The previous platform is passed on as realPlatform.
        loadFromSdk(adServerId, adServer);
    }

    @Override
    public void loadNextSdk(String unitId) {
    }

    @Override
    public void updateSdkList(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {


    }

    @Override
    public void loadFromSdk(final String platformName, String realPlatform) {
        // Without a slot or listener nothing loads, but fallback has already counted the call.
        if (slot == null || listener == null) {
            return;
        }

        // Only the gdt branch sets the app id. The ks and tt branches keep whatever app id the
        // slot already holds, and look up the unit id by slot id and platform key.
        if ("__sdk__gdt".equals(platformName)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdHandler.loadDrawVideo(slot, this, listener, realPlatform, false);
        } else if ("__sdk__ks".equals(platformName)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdHandler.loadDrawVideo(slot, this, listener, realPlatform, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdRecordWriter.loadDrawVideo(slot, this, listener, realPlatform, false);
        }
    }

    @Override
    public boolean isExhausted() {
        return exhausted;
    }

    @Override
    public boolean handleError(int code, final String message) {
        return false;
    }

    @Override
    public void onAdDismissed() {
    }
}
