package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.AdLoader;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A video request's listeners and the state that its loader chain shares.
 */
public class VideoAdConfig {
    public UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener;
    public UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullScreenListener;
    /** True when loaded ads go to the chain (loader) rather than straight to the listener. */
    public boolean rewardVideo;
    /** The loader chain. */
    public AdLoader loader;
    public String adSlotId;
    public String unitId;
    public boolean adxParams;
    public final AtomicInteger requestCount = new AtomicInteger();
    public final AtomicInteger showCount = new AtomicInteger();
    public final AtomicInteger loadCount = new AtomicInteger();
}
