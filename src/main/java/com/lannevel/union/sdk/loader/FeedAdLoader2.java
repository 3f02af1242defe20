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
     * Set on the first loadAd call, whatever the outcome.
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
    public final void onLoadStart() {

    }

    @Override
    public final void onLoadAd(Object originAd) {

    }

    /**
     * 加载广告
     */
    @Override
    public final void loadAd(String adUnitId) {
        // The flag is set before dispatch, so isFinished is true even when the load is skipped.
        loaded = true;
        String channelId = "__sdk__tt";
        // Here adUnitId acts as a source name. "tt" routes to gdt, and anything else routes to tt.
        // The ssp channel is reached only through loadChannel directly.
        if ("tt".equalsIgnoreCase(adUnitId)) {
            channelId = "__sdk__gdt";
        }
        loadChannel(channelId, adUnitId);
    }

    @Override
    public final void loadChannel(String channelId, final String adUnitId) {

        // Without a slot or listener, nothing is requested.
        if (slot == null || mListener == null) {
            return;
        }
        long me = slot.getSlotId();
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(channelId)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            // The unit id is looked up per slot id and source.
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            // Slot type 1 loads a banner, and any other type loads native.
            if (slot.getSlotType() == 1) {
                GdtAdHandler.loadFeedBanner(slot, mListener, null, "", false);
            } else {
                GdtAdHandler.loadFeedNative(slot, mListener, null, "", false);
            }
        } else if ("__sdk__ssp".equals(channelId)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            // Unlike gdt, no app id is set for ssp here.
            SspAdHandler.loadFeed(slot, mListener, null, adUnitId, false);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdRecordWriter.loadFeed(slot, mListener, null, adUnitId, false);
        }
    }


    @Override
    public final void onStatus(String status) {
    }

    @Override
    public final void onRewardCallback(List<String> tKeys, UnionRewardVideoAd unionRewardVideoAd) {

    }

    @Override
    public final boolean isFinished() {
        return loaded;
    }

    /**
     * Always false, so a failure never marks this loader finished.
     */
    @Override
    public final boolean onLoadError(int errCode, String errMsg) {
        return false;
    }
}
