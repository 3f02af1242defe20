/*
 * Reward video form of AdWrapper that also holds a noah rewarded ad and the interaction listener
 * set for showing.
 */
package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.noah.api.RewardedVideoAd;

public class RewardVideoWrapper extends AdWrapper implements UnionRewardVideoAd {
    /**
     * AdFlow's wrap fills networkAd, not this field.
     */
    public RewardedVideoAd rewardedAd;
    private RewardAdInteractionListener interactionListener;

    public RewardVideoWrapper(String source) {
        super(source);
    }

    public RewardAdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }

    public void setAdInteractionListener(RewardAdInteractionListener listener) {
        this.interactionListener = listener;
    }
}
