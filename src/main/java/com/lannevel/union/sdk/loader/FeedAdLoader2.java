package com.lannevel.union.sdk.loader;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.bidding.AdRecordWriter;
import com.lannevel.union.sdk.bidding.GdtAdHandler;
import com.lannevel.union.sdk.bidding.SspAdHandler;

import java.util.List;

/**
 * 信息流广告加载 包括联盟广告等
 */
public final class FeedAdLoader2 implements AdLoader {
    /**
     * Set on the first fallback call, whatever the outcome.
     */
    private boolean loaded;

    /**
     * 初始化广告位信息
     */
    public FeedAdLoader2(UnionAdSlot unionAdSlot, UnionFeedAd.UnionFeedAdListener listener) {
        slot = unionAdSlot;
        mListener = listener;
    }

    private UnionAdSlot slot;
    private UnionFeedAd.UnionFeedAdListener mListener;

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onLoaded(Object originAd) {

    }

    /**
     * 加载广告
     */
    @Override
    public void fallback(String adUnitId) {
        // The flag is set before dispatch, so isExhausted is true even when the load is skipped.
        loaded = true;
        String channelId = "__sdk__tt";
        // Here adUnitId acts as a source name. "tt" routes to gdt, and anything else routes to tt.
        // The ssp channel is reached only through loadFromSdk directly.
        if ("tt".equalsIgnoreCase(adUnitId)) {
            channelId = "__sdk__gdt";
        }
        loadFromSdk(channelId, adUnitId);
    }

    @Override
    public void loadFromSdk(String channelId, final String adUnitId) {

        // Without a slot or listener, nothing is requested.
        if (slot == null || mListener == null) {
            return;
        }
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(channelId)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            // The unit id is looked up per slot id and source.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // Slot type 1 loads a feed ad, and any other type loads an express feed ad.
            if (slot.getSlotType() == 1) {
                GdtAdHandler.loadFeedAd(slot, mListener, null, "", false);
            } else {
                GdtAdHandler.loadExpressFeedAd(slot, mListener, null, "", false);
            }
        } else if ("__sdk__ssp".equals(channelId)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            // Unlike gdt, no app id is set for ssp here.
            SspAdHandler.loadFeedAd(slot, mListener, null, adUnitId, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdRecordWriter.loadFeedAd(slot, mListener, null, adUnitId, false);
        }
    }


    @Override
    public void loadNextSdk(String status) {
    }

    @Override
    public void updateSdkList(List<String> tKeys, UnionRewardVideoAd unionRewardVideoAd) {

    }

    @Override
    public boolean isExhausted() {
        return loaded;
    }

    /**
     * Always false, so a failure never marks this loader finished.
     */
    @Override
    public boolean handleError(int errCode, String errMsg) {
        return false;
    }
}
