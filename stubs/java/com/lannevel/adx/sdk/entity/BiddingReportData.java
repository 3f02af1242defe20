/* Stand-in for the adx exchange SDK (an ad service, not available here): a bidding report's figures. */
package com.lannevel.adx.sdk.entity;

public class BiddingReportData {
    private final String source;
    private final double reportCpm;

    public BiddingReportData(String source, double reportCpm) {
        this.source = source;
        this.reportCpm = reportCpm;
    }

    public String getSource() {
        return source;
    }

    public double getReportCpm() {
        return reportCpm;
    }
}
