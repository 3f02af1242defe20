/*
 * Loads feed ads for one slot, either down a waterfall list or from a named platform. fallback
 * runs on a pool obtained from ExecutorServiceFactory for the slot id. It takes the head entry,
 * copies its sort position, valid time and cpm into the slot, and removes it. loadAd then
 * dispatches by platform id and passes this loader to the handler. loadFromSdk skips the list,
 * looks up the unit id by slot id and platform, and passes a null loader. isExhausted reports true
 * once the list is empty or the slot, listener or list is missing.
 */
package com.lannevel.union.sdk.loader;


import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.BiddingNotifier;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.KsAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;

import java.util.List;

/**
 * 信息流广告加载器
 */
public final class FeedAdLoader implements AdLoader {
    UnionAdSlot slot;
    List<AdSetting.Data.As.Wf.So> waterfall;
    UnionFeedAd.UnionFeedAdListener listener;
    /**
     * Set to true in the constructor and passed to every waterfall load.
     */
    boolean autoPlay;

    public FeedAdLoader(UnionAdSlot unionAdSlot, List<AdSetting.Data.As.Wf.So> wf, UnionFeedAd.UnionFeedAdListener listener) {
        this.slot = unionAdSlot;
        this.listener = listener;
        this.waterfall = wf;
        autoPlay = true;
    }

    @Override
    public void onLoaded(final Object ad) {
    }

    /**
     * 从候选列表拉取下一个广告进行加载
     *
     * @param unitId 广告位Id
     */
    @Override
    public void fallback(final String unitId) {
        // Nothing is submitted when the list is empty. This is the same condition isExhausted
        // treats as exhausted.
        if (slot == null || listener == null || waterfall == null || waterfall.size() == 0) {
            return;
        }

        ExecutorServiceFactory.getThreadPool(slot.getSlotId(), 1).submit(new Runnable() {
            @Override
            public void run() {
                // The head is read when the task runs, not when it is submitted. Two quick
                // fallback calls therefore each take whatever entry is first at their run time.
                String adType = waterfall.get(0).getId();
                String adUnitId = waterfall.get(0).getSi();
                // The slot object is shared and rewritten for each attempt, and each attempt asks
                // for one ad.
                slot.setAdCount(1);
                // The position is turned into text, so pos 3 becomes "3".
                slot.setWf_sort(waterfall.get(0).getPos() + "");
                slot.setWf_switch("1");
                //cache的时间
                slot.setValid_time(waterfall.get(0).getVt());

                slot.setCpm(waterfall.get(0).getCpm());

                // 从广告候选列表移除
                waterfall.remove(0);
                loadAd(FeedAdLoader.this, unitId, adType, adUnitId);
            }
        });
    }

    // 按广告平台分发加载，未知平台不加载
    private static void loadAd(FeedAdLoader loader, String unitId, String adType, String adUnitId) {
        // The unit id is set before the platform check, so it changes even when the type is
        // unknown and nothing loads.
        loader.slot.setUnitId(adUnitId);
        if ("gdt".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            // Slot type 1 uses the native feed load. Any other slot type uses the express load.
            if (loader.slot.getSlotType() == 1) {
                GdtAdHandler.loadFeedAd(loader.slot, loader.listener, loader, unitId, loader.autoPlay);
                return;
            }
            GdtAdHandler.loadExpressFeedAd(loader.slot, loader.listener, loader, unitId, loader.autoPlay);
            return;
        }
        if ("tt".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            // The tt, ks and noah loads pass an empty string instead of unitId.
            AdRecordWriter.loadFeedAd(loader.slot, loader.listener, loader, "", loader.autoPlay);
            return;
        }
        if ("ks".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            KsAdHandler.loadFeedAd(loader.slot, loader.listener, loader, "", loader.autoPlay);
            return;
        }
        if ("ssp".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            if (loader.slot.getSlotType() == 1) {
                SspAdHandler.loadFeedAd(loader.slot, loader.listener, loader, unitId, loader.autoPlay);
                return;
            }
            SspAdHandler.loadExpressFeedAd(loader.slot, loader.listener, loader, unitId, loader.autoPlay);
            return;
        }
        if ("noah".equals(adType)) {
            loader.slot.setAppId(AdUnionTool.getAdTool().getAppId("noah"));
            BiddingNotifier.loadFeedAd(loader.slot, loader.listener, loader, "", loader.autoPlay);
        }
    }

    @Override
    public void loadNextSdk(String unitId) {
    }

    @Override
    public void updateSdkList(List<String> list, UnionRewardVideoAd unionRewardVideoAd) {

    }

    @Override
    public void loadFromSdk(final String platformName, String platform) {
        if (slot == null || listener == null) {
            return;
        }

        // Loads started by name always ask for a single ad.
        slot.setAdCount(1);

        // Handlers here get null in place of this loader, unlike the waterfall path. Only gdt sets
        // the app id; the ssp branch keeps the slot's current one.
        if ("__sdk__gdt".equals(platformName)) {
            /** 设置app id */
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));

            if (slot.getSlotType() == 1) {
                GdtAdHandler.loadFeedAd(slot, listener, null, "", true);
            } else {
                GdtAdHandler.loadExpressFeedAd(slot, listener, null, "", true);
            }
        } else if ("__sdk__ssp".equals(platformName)) {

            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));

            if (slot.getSlotType() == 1) {
                SspAdHandler.loadFeedAd(slot, listener, null, "", true);
            } else {
                SspAdHandler.loadExpressFeedAd(slot, listener, null, "", true);
            }
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdRecordWriter.loadFeedAd(slot, listener, null, platform, true);
        }
    }

    @Override
    public boolean isExhausted() {
        // Mirrors the guard in fallback, so true means a fallback call would do nothing.
        if (slot == null || listener == null || waterfall == null || waterfall.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleError(int code, final String message) {
        // Always returns false, whatever the error code.
        return false;
    }

    @Override
    public void onAdDismissed() {
    }
}
