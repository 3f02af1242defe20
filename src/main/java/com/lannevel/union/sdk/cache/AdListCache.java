package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.UnionBannerAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded banner ads kept per slot id.
 */
public class AdListCache {
    public static final Map<Long, List<UnionBannerAd>> bannerAds = new ConcurrentHashMap<>();
}
