/* Stand-in for the noah ad SDK (an ad service, not available here): what its ads share. */
package com.noah.api;

import standin.StandInAd;

public abstract class NoahAd extends StandInAd {
    protected NoahAd(String unitId) {
        super(unitId);
    }

    public void sendNotification(boolean win, int price, int reason, BiddingInfoList infos) {
        StringBuilder notice = new StringBuilder(win ? "win:" : "loss:").append(price).append(':').append(reason);
        for (BiddingInfo info : infos.infos) {
            notice.append(':').append(info.adnName).append('=').append(info.price).append('/').append(info.result);
        }
        notices.add(notice.toString());
    }

    static boolean isEmpty(String unitId) {
        return unitId == null || unitId.isEmpty();
    }

    static AdError noUnit() {
        return new AdError(ERROR_NO_UNIT, "empty unit id");
    }
}
