/*
 * Feed form of AdWrapper, built straight from the network ad and its AdInfo, with listeners for
 * show, click and dislike.
 */
package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.noah.api.NativeAd;

/**
 * A feed ad of any network; the noah one is reachable through getNoahFeedAd.
 */
public class UnionAdWrapper extends AdWrapper implements UnionFeedAd {
    private FeedAdInteractionListener interactionListener;
    private DislikeCallback dislikeCallback;

    /**
     * The source is read from adInfo.platform, so a null adInfo throws here.
     */
    public UnionAdWrapper(Object ad, AdInfo adInfo, boolean bidding, UnionAdSlot slot) {
        super(adInfo.platform);
        this.networkAd = ad;
        setAdInfo(adInfo);
    }

    @Override
    public NativeAd getNoahFeedAd() {
        // instanceof is false for null and for any other network's ad object, so both of those
        // give null.
        return networkAd instanceof NativeAd ? (NativeAd) networkAd : null;
    }

    public FeedAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(FeedAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public DislikeCallback getDislikeCallback() {
        return dislikeCallback;
    }

    public void setDislikeCallback(DislikeCallback callback) {
        this.dislikeCallback = callback;
    }
}
