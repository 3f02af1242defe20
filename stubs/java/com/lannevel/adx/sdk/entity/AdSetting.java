/* Stand-in for the adx exchange SDK (an ad service, not available here): the settings' waterfall entries. */
package com.lannevel.adx.sdk.entity;

import org.json.JSONObject;

public class AdSetting {
    public static class Data {
        public static class As {
            public static class Wf {
                /** One waterfall entry: source id, unit id, placement, video type, position, valid time, cpm, rpm. */
                public static class So {
                    private final JSONObject entry;

                    public So(JSONObject entry) {
                        this.entry = entry;
                    }

                    public String getId() { return entry.optString("id"); }
                    public String getSi() { return entry.optString("si"); }
                    public String getPi() { return entry.optString("pi"); }
                    public String getVat() { return entry.optString("vat"); }
                    public int getPos() { return entry.optInt("pos"); }
                    public long getVt() { return entry.optLong("vt"); }
                    public String getCpm() { return entry.optString("cpm"); }
                    public String getRpm() { return entry.optString("rpm"); }
                }
            }
        }
    }
}
