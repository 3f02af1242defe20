package com.lannevel.union.sdk.ad;

/**
 * What every union ad holds: its source, its AdInfo and the network's own ad object.
 */
public abstract class AdWrapper {
    private final String source;
    private AdInfo adInfo;
    /** The network SDK's ad behind this one. */
    public Object networkAd;

    protected AdWrapper(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public String getCpm() {
        return adInfo == null ? null : adInfo.cpm;
    }
}
