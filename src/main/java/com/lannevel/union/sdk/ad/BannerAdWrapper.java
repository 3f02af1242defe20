/*
 * Banner form of AdWrapper, adding nothing to its state.
 */
package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionBannerAd;

public class BannerAdWrapper extends AdWrapper implements UnionBannerAd {
    public BannerAdWrapper(String source) {
        super(source);
    }
}
