package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

public class FeedDialogUtils {

    /**
     * After a reward video closes, shows its title again over the activity in front, when there is
     * one and the app listens to the ad.
     */
    public static void showAgainDialog(UnionRewardVideoAd.RewardAdInteractionListener listener, AdInfo adInfo) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (listener == null || adInfo == null || activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(adInfo.title).setPositiveButton(android.R.string.ok, null).show();
    }
}
