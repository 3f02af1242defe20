/*
 * Feed ad contract: the ad's AdInfo, the noah native ad when there is one, and listeners for
 * loading, showing, clicking and dislike choices.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.ad.AdInfo;
import com.noah.api.NativeAd;

import java.util.List;

public interface UnionFeedAd {
    AdInfo getAdInfo();

    /** The noah feed ad behind this one, or null for another network. */
    NativeAd getNoahFeedAd();

    interface UnionFeedAdListener {
        /**
         * Receives every ad from one load as a list.
         */
        void onLoad(List<UnionFeedAd> ads);

        void onError(int code, String message);
    }

    interface FeedAdInteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);
    }

    interface DislikeCallback {
        void onSelected(int position, String value, boolean enforce);
    }
}
