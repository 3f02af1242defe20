/*
 * Mutable bag of request settings, keyed by a slot id that only the constructor sets. AdFlow reads
 * it to pick the unit and the ad count, and copies most of its fields into each AdInfo it builds.
 */
package com.lannevel.union.sdk;

/**
 * One ad request: the app's slot, and the settings of the waterfall entry being loaded.
 */
public class UnionAdSlot {
    private long slotId;
    private int scene;
    private String unitId;
    private String appId;
    private int slotType;
    /**
     * Defaults to one ad per request; AdFlow passes this value as the count to the network load.
     */
    private int adCount = 1;
    /**
     * Becomes AdInfo.cpm unless wf_switch is "2", in which case the network's own price is used
     * instead.
     */
    private String cpm;
    private String rpm;
    /**
     * The only value AdFlow tests for is "2".
     */
    private String wf_switch;
    private String wf_sort;
    private Object valid_time;
    private String placementId;
    /**
     * This class gives no setter for appInfo, webInfo, template or the express view sizes, so
     * AdFlow copies whatever they hold, which is null by default.
     */
    private Object appInfo;
    private Object webInfo;
    private Object template;
    private Object expressViewWidth;
    private Object expressViewHeight;
    /**
     * Taken when the slot is built. AdFlow subtracts it from the time of each load to get
     * fetchDuration, so a slot kept for a later request measures from its creation.
     */
    private final long startFetchTime = System.currentTimeMillis();
    private int rty_cn;
    /**
     * Starts at 1 and is copied into AdInfo.reqCount.
     */
    private int req_count = 1;
    private boolean is_force;
    private boolean otherAD;
    private boolean bidding;
    private boolean high;

    public UnionAdSlot(long slotId) {
        this.slotId = slotId;
    }

    public long getSlotId() { return slotId; }
    public int getScene() { return scene; }
    public void setScene(int scene) { this.scene = scene; }
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public int getSlotType() { return slotType; }
    public void setSlotType(int slotType) { this.slotType = slotType; }
    public int getAdCount() { return adCount; }
    public void setAdCount(int adCount) { this.adCount = adCount; }
    public String getCpm() { return cpm; }
    public void setCpm(String cpm) { this.cpm = cpm; }
    public String getRpm() { return rpm; }
    public void setRpm(String rpm) { this.rpm = rpm; }
    public String getWf_switch() { return wf_switch; }
    public void setWf_switch(String wf_switch) { this.wf_switch = wf_switch; }
    public String getWf_sort() { return wf_sort; }
    public void setWf_sort(String wf_sort) { this.wf_sort = wf_sort; }
    public Object getValid_time() { return valid_time; }
    public void setValid_time(Object valid_time) { this.valid_time = valid_time; }
    public String getPlacementId() { return placementId; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }
    public Object getAppInfo() { return appInfo; }
    public Object getWebInfo() { return webInfo; }
    public Object getTemplate() { return template; }
    public Object getExpressViewWidth() { return expressViewWidth; }
    public Object getExpressViewHeight() { return expressViewHeight; }
    public long getStartFetchTime() { return startFetchTime; }
    public int getRty_cn() { return rty_cn; }
    public int getReq_count() { return req_count; }
    public void setReq_count(int req_count) { this.req_count = req_count; }
    public boolean isIs_force() { return is_force; }
    public boolean isOtherAD() { return otherAD; }
    public boolean isBidding() { return bidding; }
    public boolean isHigh() { return high; }
}
