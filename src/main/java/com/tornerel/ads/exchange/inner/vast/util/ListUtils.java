/*
 * Copies a JSONArray into a new, mutable list of strings.
 */
package com.tornerel.ads.exchange.inner.vast.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    /**
     * The array's strings; null gives an empty list.
     */
    public static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString turns numbers and other non-string elements into text instead of skipping
            // them; the null check in the loop condition yields an empty list.
            list.add(array.optString(i));
        }
        return list;
    }
}
