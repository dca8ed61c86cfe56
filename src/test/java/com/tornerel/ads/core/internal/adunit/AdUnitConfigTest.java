/*
 * Checks how AdUnitConfig.fromJson reads an ad unit: seconds converted to milliseconds, defaults,
 * unit timeouts copied into active line items, mediation parsing and equality. The helper builds
 * the JSON from two raw fragments, so each test writes only the parts it varies.
 */
package com.tornerel.ads.core.internal.adunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tornerel.ads.core.api.model.AdType;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class AdUnitConfigTest {
    /**
     * The fragments are spliced in as raw text, so each must be valid JSON on its own.
     */
    private static AdUnitConfig config(String adProperty, String lineItems) throws Exception {
        return AdUnitConfig.fromJson(new JSONObject("{\"ad_property\": " + adProperty + ", \"line_items\": " + lineItems + "}"));
    }

    @Test
    public void fromJsonConvertsSecondsAndCopiesThemToLineItems() throws Exception {
        // request_timeout 5 and ad_refresh_time 30 are in seconds and come back as 5000 and 30000
        // ms, while header_bidding_timeout 700 is kept as given.
        AdUnitConfig config = config("{\"ad_id\": \"u1\", \"ad_type\": 1, \"request_timeout\": 5, \"header_bidding_timeout\": 700,"
                + " \"ad_refresh_time\": 30, \"ad_reward_num\": 3, \"ad_reward_item\": \"Coin\"}",
                "[{\"id\": \"a\", \"class_name\": \"A\"}, {\"id\": \"b\", \"status\": 0}]");
        assertEquals("u1", config.getId());
        assertEquals(AdType.Banner, config.getAdType());
        assertEquals(700, config.getHeaderBiddingTimeout());
        assertEquals(30000, config.getRefreshTime());
        assertEquals("Coin", config.getRewardItem().getLabel());
        assertEquals(3, config.getRewardItem().getAmount());
        List<LineItem> active = config.getActiveLineItems();
        // Line item b has status 0, so only a is active, yet toString still lists b.
        assertEquals(1, active.size());
        assertEquals("A", active.get(0).getClassName());
        assertEquals(5000, active.get(0).requestTimeout);
        // The JSON has no cache timeout key, so 1800000 is the value fromJson supplies to the line
        // item.
        assertEquals(1800000, active.get(0).cacheTimeout);
        assertEquals(700, active.get(0).headerBiddingTimeout);
        assertEquals(30000, active.get(0).refreshTime);
        assertEquals(config, active.get(0).adUnitConfig);
        assertTrue(config.toString().contains(", lineItem is id is b"));

        // ad_type 9 maps to no known type, and the absent keys expose the defaults.
        AdUnitConfig defaults = config("{\"ad_type\": 9}", "[]");
        assertEquals(AdType.Unknown, defaults.getAdType());
        assertEquals(1000, defaults.getHeaderBiddingTimeout());
        assertFalse(defaults.hasRefreshTime());
        assertFalse(defaults.hasActiveLineItems());
        assertEquals("Reward", defaults.getRewardItem().getLabel());
        assertEquals(1, defaults.getRewardItem().getAmount());
        // ofId builds a config from an id alone, with an unknown type and a load count of 1.
        assertEquals(AdType.Unknown, AdUnitConfig.ofId("u2").getAdType());
        assertEquals(1, AdUnitConfig.ofId("u2").getLoadCount());
    }

    @Test
    public void mediationGivesLoadCountAndOrder() throws Exception {
        // With load_mode 1 the mediation count becomes the load count.
        assertEquals(3, config("{\"mediation\": {\"load_mode\": 1, \"count\": 3, \"priority\": 1}}", "[]").getLoadCount());
        // mediation may also be a string holding a JSON object, and that string is parsed too.
        assertEquals(Mediation.Priority.RANDOM, config("{\"mediation\": \"{\\\"priority\\\": 1}\"}", "[]").getPriority());
        // A count of 0 still gives a load count of 1, and serial mode (load_mode 0) ignores the
        // count.
        assertEquals(1, config("{\"mediation\": {\"load_mode\": 1, \"count\": 0}}", "[]").getLoadCount());
        AdUnitConfig serial = config("{\"mediation\": {\"load_mode\": 0, \"count\": 3}}", "[]");
        assertEquals(Mediation.LoadMode.SERIAL, serial.getLoadMode());
        assertEquals(1, serial.getLoadCount());
        // Unparseable mediation falls back to ORDER priority and a load count of 1.
        AdUnitConfig bad = config("{\"mediation\": \"not json\"}", "[]");
        assertEquals(Mediation.Priority.ORDER, bad.getPriority());
        assertEquals(1, bad.getLoadCount());
    }

    @Test
    public void equalsComparesLineItemsOneByOne() throws Exception {
        // The first three comparisons differ only in the line items (one id changed, one item
        // dropped); the last one keeps the items and drops mediation.
        String property = "{\"ad_id\": \"u1\", \"mediation\": {\"count\": 2}}";
        AdUnitConfig config = config(property, "[{\"id\": \"a\"}, {\"id\": \"b\"}]");
        assertEquals(config, config(property, "[{\"id\": \"a\"}, {\"id\": \"b\"}]"));
        assertNotEquals(config, config(property, "[{\"id\": \"a\"}, {\"id\": \"c\"}]"));
        assertNotEquals(config, config(property, "[{\"id\": \"a\"}]"));
        assertNotEquals(config, config("{\"ad_id\": \"u1\"}", "[{\"id\": \"a\"}, {\"id\": \"b\"}]"));
    }
}
