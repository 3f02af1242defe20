/*
 * Reward video ad with its AdInfo and cpm. One listener covers loading; the other covers the shown
 * ad's clicks, reward check and completion.
 */
package com.lannevel.union.sdk;

import com.lannevel.union.sdk.ad.AdInfo;

public interface UnionRewardVideoAd {
    AdInfo getAdInfo();

    String getCpm();

    interface UnionRewardVideoAdListener {
        void onLoad(UnionRewardVideoAd ad);

        void onError(int code, String message);
    }

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onRewardVerify(boolean verified, int rewardType, int amount, String name);

        void onVideoComplete();
    }
}
