/*
 * Splash form of AdWrapper that keeps a separately set noah splash ad and the interaction listener
 * used for showing.
 */
package com.lannevel.union.sdk.ad;

import com.lannevel.union.sdk.UnionSplashAd;
import com.noah.api.SplashAd;

public class SplashAdWrapper extends AdWrapper implements UnionSplashAd {
    private SplashAd noahSplashAd;
    private SplashAdInteractionListener interactionListener;

    public SplashAdWrapper(String source) {
        super(source);
    }

    public void setNoahSplashAd(SplashAd splashAd) {
        this.noahSplashAd = splashAd;
    }

    /**
     * Returns only what setNoahSplashAd stored, never networkAd. AdFlow's splash path sets
     * networkAd alone, so the wrappers it builds return null here.
     */
    @Override
    public SplashAd getNoahSplashAd() {
        return noahSplashAd;
    }

    public SplashAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(SplashAdInteractionListener listener) {
        this.interactionListener = listener;
    }
}
