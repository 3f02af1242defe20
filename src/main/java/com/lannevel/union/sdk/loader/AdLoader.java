package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * A loader chain: the handlers hand each result back to it, and it decides what loads next.
 */
public interface AdLoader {
    /** A load failed; true when the error was consumed (reported or waited on) here. */
    boolean handleError(int code, String message);

    void onAdDismissed();

    /** True when no source is left to try. */
    boolean isExhausted();

    void loadNextSdk(String sdk);

    /** A source delivered its ad to the chain. */
    void onLoaded(Object ad);

    void loadFromSdk(String channel, String sdk);

    void updateSdkList(List<String> sdkList, UnionRewardVideoAd rewardVideoAd);

    /** A source failed: take the next. */
    void fallback(String sdk);
}
