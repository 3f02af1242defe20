/*
 * Turns ad lifecycle events into named events with string parameters and passes each one to
 * AppReportEngine through send. Three helpers build the maps: slotParams works from a slot and
 * network, infoParams from an AdInfo, and fail adds network, code and message. fail also sends the
 * shared "ad_fail" event for both reportFail forms and for the four-argument reportError. Numbers
 * and booleans become strings through String.valueOf, and slotParams and infoParams leave out
 * their fields when given null.
 */
package com.lannevel.union.sdk.report;

import com.g.is.AppReportEngine;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.ad.AdInfo;
import com.lannevel.union.sdk.ad.AdWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends every ad event through the report engine (AppReportEngine.report).
 */
public class AdEventReporter {

    public static void reportSdkInit(String network, int result, String message) {
        // Builds its own map because there is no slot or ad yet; result is sent as its decimal
        // string.
        Map<String, String> params = new HashMap<>();
        params.put("network", network);
        params.put("result", String.valueOf(result));
        params.put("message", message);
        send("ad_sdk_init", params);
    }

    public static void reportRequest(UnionAdSlot slot, String network) {
        send("ad_request", slotParams(slot, network));
    }

    public static void reportRewardRequest(UnionAdSlot slot, String network, boolean rewardVideo) {
        Map<String, String> params = slotParams(slot, network);
        // Sent as the string "true" or "false".
        params.put("reward_video", String.valueOf(rewardVideo));
        send("ad_reward_request", params);
    }

    public static void reportFail(long slotId, String network, int code, String message) {
        Map<String, String> params = new HashMap<>();
        // Only the id is known here, so unit, cpm and wf_sort are absent from this "ad_fail"
        // event, unlike in the slot form below.
        params.put("slot_id", String.valueOf(slotId));
        fail(params, network, code, message);
    }

    public static void reportFail(UnionAdSlot slot, String network, int code, String message) {
        fail(slotParams(slot, network), network, code, message);
    }

    public static void reportError(String requestId, String network, int code, String message) {
        Map<String, String> params = new HashMap<>();
        // Reported under "ad_fail", the same event as reportFail; it differs only by carrying
        // request_id instead of slot fields.
        params.put("request_id", requestId);
        fail(params, network, code, message);
    }

    public static void reportError(String message) {
        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        // The message-only form goes to a separate "ad_error" event with no network or code.
        send("ad_error", params);
    }

    public static void reportLoad(AdInfo adInfo) {
        Map<String, String> params = infoParams(adInfo);
        // Reads adInfo directly, so unlike the other AdInfo reports this one needs a non-null
        // adInfo.
        params.put("fetch_duration", String.valueOf(adInfo.fetchDuration));
        send("ad_load", params);
    }

    public static void reportReady(AdInfo adInfo) { send("ad_ready", infoParams(adInfo)); }

    public static void reportPreShow(AdInfo adInfo) { send("ad_pre_show", infoParams(adInfo)); }

    public static void reportShow(AdInfo adInfo) { send("ad_show", infoParams(adInfo)); }

    public static void reportExposure(AdInfo adInfo) { send("ad_exposure", infoParams(adInfo)); }

    public static void reportClick(AdInfo adInfo) { send("ad_click", infoParams(adInfo)); }

    public static void reportCoreClick(AdInfo adInfo) { send("ad_core_click", infoParams(adInfo)); }

    public static void reportSkip(AdInfo adInfo) { send("ad_skip", infoParams(adInfo)); }

    public static void reportTimeOver(AdInfo adInfo) { send("ad_time_over", infoParams(adInfo)); }

    public static void reportClose(AdInfo adInfo) { send("ad_close", infoParams(adInfo)); }

    public static void reportReward(AdInfo adInfo) { send("ad_reward", infoParams(adInfo)); }

    public static void reportVideoEnd(AdInfo adInfo) { send("ad_video_end", infoParams(adInfo)); }

    public static void reportVideoComplete(AdInfo adInfo) { send("ad_video_complete", infoParams(adInfo)); }

    public static void reportDownloadActive(AdInfo adInfo) { send("ad_download_active", infoParams(adInfo)); }

    public static void reportDownloadFinished(AdInfo adInfo) { send("ad_download_finished", infoParams(adInfo)); }

    public static void reportVideoPause(AdInfo adInfo, long position) {
        Map<String, String> params = infoParams(adInfo);
        // The position and the watch duration below are added on top of the infoParams fields.
        params.put("position", String.valueOf(position));
        send("ad_video_pause", params);
    }

    public static void reportWatchDuration(AdInfo adInfo, long duration) {
        Map<String, String> params = infoParams(adInfo);
        params.put("duration", String.valueOf(duration));
        send("ad_watch_duration", params);
    }

    /** other is the competing ad; its AdInfo, when it has one, is sent as the other side. */
    public static void reportBiddingResult(String network, long slotId, AdInfo adInfo, Object other, String step) {
        Map<String, String> params = infoParams(adInfo);
        // These keys are put after infoParams, so the slotId argument replaces any slot_id taken
        // from adInfo; network is new, since infoParams has none.
        params.put("network", network);
        params.put("slot_id", String.valueOf(slotId));
        params.put("step", step);
        // The other side's fields are added only when the competitor is an AdWrapper holding an
        // AdInfo; any other object, or null, sends the result without them.
        if (other instanceof AdWrapper && ((AdWrapper) other).getAdInfo() != null) {
            AdInfo otherInfo = ((AdWrapper) other).getAdInfo();
            params.put("other_platform", otherInfo.platform);
            params.put("other_price", String.valueOf(otherInfo.price));
            params.put("other_cpm", otherInfo.cpm);
        }
        send("ad_bidding_result", params);
    }

    public static void reportBiddingError(String network, long slotId, String step, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("network", network);
        params.put("slot_id", String.valueOf(slotId));
        params.put("step", step);
        params.put("message", message);
        send("ad_bidding_error", params);
    }

    /**
     * Puts into the caller's map, so any keys already there with the same names are overwritten.
     */
    private static void fail(Map<String, String> params, String network, int code, String message) {
        params.put("network", network);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        send("ad_fail", params);
    }

    private static Map<String, String> slotParams(UnionAdSlot slot, String network) {
        Map<String, String> params = new HashMap<>();
        params.put("network", network);
        // A null slot yields a map with only network in it.
        if (slot != null) {
            params.put("slot_id", String.valueOf(slot.getSlotId()));
            params.put("unit_id", slot.getUnitId());
            params.put("cpm", slot.getCpm());
            params.put("wf_sort", slot.getWf_sort());
        }
        return params;
    }

    private static Map<String, String> infoParams(AdInfo adInfo) {
        Map<String, String> params = new HashMap<>();
        // A null AdInfo yields an empty map, and the event is still sent.
        if (adInfo != null) {
            params.put("slot_id", String.valueOf(adInfo.slotId));
            params.put("unit_id", adInfo.unitId);
            params.put("request_id", adInfo.requestId);
            params.put("platform", adInfo.platform);
            params.put("source", adInfo.source);
            params.put("cpm", adInfo.cpm);
            params.put("price", String.valueOf(adInfo.price));
            params.put("wf_sort", adInfo.wfSort);
            params.put("wf_switch", adInfo.wfSwitch);
            params.put("slot_tag", adInfo.slotTag);
        }
        return params;
    }

    private static void send(String event, Map<String, String> params) {
        // One report call per event; send adds nothing to the map.
        AppReportEngine.getInstance().report(event, params);
    }
}
