/*
 * One line item parsed from JSON: its id, name, class name and status, plus timeouts and a refresh
 * time set from outside through package-private fields. AdLoader turns getClassName into an
 * adapter by reflection and logs describe when that fails.
 */
package com.tornerel.ads.core.internal.adunit;

import org.json.JSONObject;

/**
 * One network's slot in an ad unit: the adapter class that AdLoader creates for it.
 */
public class LineItem {
    // Copied from the ad unit by AdUnitConfig.fromJson
    int requestTimeout;
    int cacheTimeout;
    int headerBiddingTimeout;
    int refreshTime;
    AdUnitConfig adUnitConfig;

    private String id = "";
    private String name = "";
    private String className = "";
    private int status = 1;

    /**
     * Keys "id", "name", "class_name" and "status" (1, the default, is active). Null gives an
     * empty line item.
     */
    public static LineItem fromJson(JSONObject jsonObject) {
        LineItem lineItem = new LineItem();
        if (jsonObject != null) {
            // optString gives an empty string for a missing key, so a line item without class_name
            // keeps an empty class name, and its adapter can't be created.
            lineItem.id = jsonObject.optString("id");
            lineItem.name = jsonObject.optString("name");
            lineItem.className = jsonObject.optString("class_name");
            // Only 1 counts as active: a missing status gives 1, while 0 or 2 make isActive false.
            lineItem.status = jsonObject.optInt("status", 1);
        }
        return lineItem;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public boolean isActive() {
        return status == 1;
    }

    public String describe() {
        return "id is " + id + ", name is " + name + ", className is " + className + ", status is " + status
                + ", requestTimeout is " + requestTimeout + ", refreshTime is " + refreshTime;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof LineItem)) {
            return false;
        }
        LineItem other = (LineItem) object;
        // Compares every parsed and copied value except adUnitConfig, so line items of different
        // ad units with the same values are equal.
        return id.equals(other.id) && name.equals(other.name) && className.equals(other.className)
                && status == other.status && requestTimeout == other.requestTimeout
                && cacheTimeout == other.cacheTimeout && headerBiddingTimeout == other.headerBiddingTimeout
                && refreshTime == other.refreshTime;
    }
}
