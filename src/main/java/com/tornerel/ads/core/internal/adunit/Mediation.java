/*
 * Parses an ad unit's mediation settings from JSON into a count, a LoadMode and a Priority, each
 * with a default when its key is missing.
 */
package com.tornerel.ads.core.internal.adunit;

import org.json.JSONObject;

/**
 * How an ad unit loads its line items: how many at once, in which mode and in which order.
 */
public class Mediation {
    public enum LoadMode {
        SERIAL,   // one line item after another
        PARALLEL  // count line items at once
    }

    public enum Priority {
        ORDER,    // as configured
        RANDOM    // shuffled on each load
    }

    private int count = 1;
    private LoadMode loadMode = LoadMode.SERIAL;
    private Priority priority = Priority.ORDER;

    /**
     * Keys "count", "load_mode" (1 is PARALLEL) and "priority" (1 is RANDOM). Null gives the
     * defaults: one line item at a time, serial, in order.
     */
    public static Mediation fromJson(JSONObject jsonObject) {
        Mediation mediation = new Mediation();
        if (jsonObject != null) {
            // A missing count gives 1; the value is taken as it is, with no lower or upper bound
            // applied here.
            mediation.count = jsonObject.optInt("count", 1);
            // Only 1 selects PARALLEL, and likewise RANDOM below. A missing key reads as 0, so 0,
            // 2 or any other number gives SERIAL and ORDER; for example {"count": 3, "load_mode":
            // 1} gives count 3, PARALLEL and ORDER.
            mediation.loadMode = jsonObject.optInt("load_mode") == 1 ? LoadMode.PARALLEL : LoadMode.SERIAL;
            mediation.priority = jsonObject.optInt("priority") == 1 ? Priority.RANDOM : Priority.ORDER;
        }
        return mediation;
    }

    public int getCount() {
        return count;
    }

    public Priority getPriority() {
        return priority;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Mediation)) {
            return false;
        }
        Mediation other = (Mediation) object;
        return count == other.count && loadMode == other.loadMode && priority == other.priority;
    }

    @Override
    public String toString() {
        return "count is " + count + ", loadMode is " + loadMode + ", priority is " + priority;
    }
}
