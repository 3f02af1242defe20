package com.lannevel.union.sdk.dispatch;

import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.AdInfo;

/**
 * The competing figures sent with a bidding notice. When the competing ad came from the adx
 * exchange ("adx" or "ctest"), it is named with its cpm; otherwise the source is empty and the
 * caller keeps its own figure.
 */
public class BiddingReportHelper {

    public static BiddingReportData buildWinReport(String network, UnionRewardVideoAd winner, UnionRewardVideoAd loser) {
        return build(loser);
    }

    public static BiddingReportData buildLossReport(String network, UnionRewardVideoAd winner, UnionRewardVideoAd loser) {
        return build(winner);
    }

    private static BiddingReportData build(UnionRewardVideoAd competitor) {
        AdInfo info = competitor == null ? null : competitor.getAdInfo();
        if (info == null || !("adx".equals(info.platform) || "ctest".equals(info.platform))) {
            return new BiddingReportData("", 0);
        }
        double cpm;
        try {
            cpm = Double.parseDouble(info.cpm);
        } catch (Exception e) {
            cpm = 0;
        }
        return new BiddingReportData(info.platform, cpm);
    }
}
