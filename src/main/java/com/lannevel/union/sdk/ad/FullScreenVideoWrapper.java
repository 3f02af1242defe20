/*
 * Full-screen video form of AdWrapper; getCpm comes from AdWrapper.
 */
package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

public class FullScreenVideoWrapper extends AdWrapper implements UnionFullScreenVideoAd {
    public FullScreenVideoWrapper(String source) {
        super(source);
    }
}
