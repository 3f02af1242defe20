/* Stand-in for the noah ad SDK (an ad service, not available here): what its ads share. */
package com.noah.api;

import java.util.function.Consumer;
import java.util.function.Function;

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

    /** Answers a load: an empty unit id fails, any other gives the ad that make builds. */
    static <T extends NoahAd> void answer(String unitId, Function<String, T> make, Consumer<T> onLoaded, Consumer<AdError> onError) {
        if (unitId == null || unitId.isEmpty()) {
            onError.accept(new AdError(ERROR_NO_UNIT, "empty unit id"));
        } else {
            onLoaded.accept(make.apply(unitId));
        }
    }
}
