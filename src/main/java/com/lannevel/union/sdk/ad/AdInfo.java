package com.lannevel.union.sdk.ad;

import com.noah.api.RewardedVideoAd;

import java.util.UUID;

/**
 * What is known of one loaded ad: where it came from, its price and its waterfall settings.
 */
public class AdInfo {
    public long slotId;
    public String unitId;
    public String id;
    public String requestId;
    public String sessionId;
    public String source;
    public String platform;
    public String adnName;
    public String title;
    public String appName;
    public String iconUrl;
    public String cpm;
    public String cpmText;
    public int price;
    public String biddingSource;
    public String wfSort;
    public String wfSwitch;
    public String slotTag;
    public Object gdtId;
    public Object appInfo;
    public Object webInfo;
    public Object template;
    public Object expressWidth;
    public Object expressHeight;
    public Object validTime;
    public long fetchDuration;
    public long cacheTimeMillis;
    public int durationMillis;
    public int proType;
    public int reqCount;
    public int rtyCount;
    public int state;
    public boolean clickTrack;
    public boolean forceLoad;

    /** An ad of the given network for the slot and unit, with a fresh request id. */
    public static AdInfo create(long slotId, String unitId, String platform, String id) {
        AdInfo info = new AdInfo();
        info.slotId = slotId;
        info.unitId = unitId;
        info.platform = platform;
        info.source = platform;
        info.adnName = platform;
        info.id = id;
        info.requestId = UUID.randomUUID().toString();
        return info;
    }

    /** A noah ad (splash, native or rewarded video); a rewarded video brings its session id. */
    public static AdInfo create(long slotId, String unitId, Object noahAd) {
        AdInfo info = create(slotId, unitId, "noah", unitId);
        if (noahAd instanceof RewardedVideoAd) {
            info.sessionId = ((RewardedVideoAd) noahAd).getSessionId();
            info.id = info.sessionId;
        }
        return info;
    }
}
