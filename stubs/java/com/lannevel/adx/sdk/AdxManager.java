/*
 * Stand-in for the adx exchange SDK (an ad service, not available here): the manager answers from
 * one settings JSON that the app (or a test) hands it:
 * {"backup": {threadId: [sdk...]}, "full_screen_backup": {threadId: [sdk...]}, "not_support": [sdk...],
 *  "full_bidding_slot_id": n, "splash_bidding_slot_id": n, "slot_id_buff": [slotId...],
 *  "slots": {slotId: {"units": {network or network_kind: unitId}, "types": {network: n},
 *            "waterfall": [entry...], "lowest_cpm": n, "avg_cpm": x, "full_scene": bool}}}
 * and it loads ads of any source it serves (adx, ctest, ssp, smb, op).
 */
package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.entity.AdSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAd;

public class AdxManager {
    private JSONObject settings = new JSONObject();

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public void loadAd(String source, String unitId, int count, StandInAd.Listener<? super AdxAd> listener) {
        StandInAd.load(unitId, count, AdxAd::new, listener);
    }

    public List<String> getBackupSdkList(String threadId) {
        return strings(settings.optJSONObject("backup"), threadId);
    }

    public List<String> getFullScreenBackupSdkList(String threadId) {
        return strings(settings.optJSONObject("full_screen_backup"), threadId);
    }

    public List<String> getNotSupportSdkList() {
        return strings(settings, "not_support");
    }

    public String getAdUnitId(long slotId, String network) {
        return slot(slotId).optJSONObject("units") == null ? "" : slot(slotId).optJSONObject("units").optString(network);
    }

    /** The unit for a kind of ad ("rw" reward, "fs" full screen), else the network's unit. */
    public String getAdUnitId(long slotId, String network, String kind) {
        String unit = getAdUnitId(slotId, network + "_" + kind);
        return unit.isEmpty() ? getAdUnitId(slotId, network) : unit;
    }

    public int getSlotType(long slotId, String network) {
        JSONObject types = slot(slotId).optJSONObject("types");
        return types == null ? 0 : types.optInt(network);
    }

    public int getLowestCpm(long slotId) {
        return slot(slotId).optInt("lowest_cpm");
    }

    public double getAvgCpm(long slotId) {
        return slot(slotId).optDouble("avg_cpm", 0);
    }

    public long getFullBiddingSlotId() {
        return settings.optLong("full_bidding_slot_id", -1);
    }

    public long getSplashBiddingSlotId() {
        return settings.optLong("splash_bidding_slot_id", -1);
    }

    public List<Long> getSlotIdBuff() {
        List<Long> ids = new ArrayList<>();
        JSONArray array = settings.optJSONArray("slot_id_buff");
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optLong(i));
        }
        return ids;
    }

    public boolean isFullScene(long slotId) {
        return slot(slotId).optBoolean("full_scene");
    }

    /** A fresh copy of the slot's waterfall entries. */
    public List<AdSetting.Data.As.Wf.So> getWaterfall(long slotId) {
        List<AdSetting.Data.As.Wf.So> waterfall = new ArrayList<>();
        JSONArray array = slot(slotId).optJSONArray("waterfall");
        for (int i = 0; array != null && i < array.length(); i++) {
            waterfall.add(new AdSetting.Data.As.Wf.So(array.optJSONObject(i)));
        }
        return waterfall;
    }

    private JSONObject slot(long slotId) {
        JSONObject slots = settings.optJSONObject("slots");
        JSONObject slot = slots == null ? null : slots.optJSONObject(String.valueOf(slotId));
        return slot == null ? new JSONObject() : slot;
    }

    private static List<String> strings(JSONObject parent, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = parent == null ? null : parent.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
