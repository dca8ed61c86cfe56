/*
 * Builds an ad unit's settings from a server JSON object, reading unit-wide values from
 * "ad_property" and one LineItem per entry of "line_items". Most time values arrive in seconds and
 * are stored in milliseconds. Each line item copies the unit's timeouts and refresh time and keeps
 * a back reference to the unit, so the unit block must be parsed before the line items. The
 * getters turn the stored mediation settings into load counts, active line items and reward data
 * for callers. Equality compares the id, type, mediation, timeouts and the ordered line items.
 */
package com.tornerel.ads.core.internal.adunit;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.IAdUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 广告位配置
 */
public class AdUnitConfig implements IAdUnit {
    String adName = "";
    String adUnitId = "";
    private Mediation mediation; // 广告位聚合设置
    private int requestTimeout;  // 请求超时时间
    private int cacheTimeout;    // 广告过期时间
    private AdType adType;       // 广告类型
    private int headerBiddingTimeout; // 广告竞价超时时间
    private int requestFreezeTime;    // 请求冻结时间

    private List<LineItem> lineItems = new ArrayList<>();
    private boolean enabled = true;

    // Event Report
    private String requestTrackUrl;
    private String successTrackUrl;
    private String impTrackUrl;
    private String clickTrackUrl;
    private int requestErrorTime;        // 请求报错冻结时间
    private int refreshTime;         // 广告刷新时间
    private boolean priorityUseCache;    // 优先使用缓存
    private int rewardNum;
    private String rewardItem;
    private boolean rewardApplyAllNetworks; // 同质化聚合

    /**
     * The constructor is private, so instances come only from ofId or fromJson.
     */
    private AdUnitConfig() {}

    /**
     * Gives a placeholder unit with only an id, an Unknown type and default Mediation settings;
     * its line item list stays empty, so hasActiveLineItems is false.
     */
    public static AdUnitConfig ofId(String adUnitId) {
        AdUnitConfig adUnitConfig = new AdUnitConfig();
        adUnitConfig.adUnitId = adUnitId;
        adUnitConfig.adType = AdType.Unknown;
        adUnitConfig.mediation = new Mediation();
        return adUnitConfig;
    }

    /**
     * When "ad_property" is absent, the unit keeps its field defaults and the line items copy zero
     * timeouts and zero refresh time.
     */
    public static AdUnitConfig fromJson(JSONObject jsonObject) {
        AdUnitConfig adUnitConfig = new AdUnitConfig();

        // AdId, AdType, Mediation, Timeout,
        JSONObject adPropertyObject = jsonObject.optJSONObject("ad_property");
        if (adPropertyObject != null) {
            adUnitConfig.adName = adPropertyObject.optString("ad_name");
            adUnitConfig.adUnitId = adPropertyObject.optString("ad_id");
            adUnitConfig.adType = AdType.from(adPropertyObject.optInt("ad_type"));
            // Mediation may arrive either as a nested object or as a JSON string; any other type,
            // or a string that fails to parse, passes null to Mediation.fromJson.
            Object mediationObject = adPropertyObject.opt("mediation");
            JSONObject mediationJsonObject = null;
            if (mediationObject instanceof String) {
                try {
                    mediationJsonObject = new JSONObject((String) mediationObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mediationObject instanceof JSONObject) {
                mediationJsonObject = (JSONObject) mediationObject;
            }
            adUnitConfig.mediation = Mediation.fromJson(mediationJsonObject);
            // Seconds become milliseconds: the default 15 gives 15000, and a missing cache_timeout
            // gives 30 * 60 * 1000 = 1800000.
            adUnitConfig.requestTimeout = adPropertyObject.optInt("request_timeout", 15) * 1000;//请求超时
            adUnitConfig.cacheTimeout = adPropertyObject.optInt("cache_timeout", 30 * 60) * 1000;//广告缓存时间
            // Unlike its neighbours, this value is taken as is, not multiplied by 1000.
            adUnitConfig.headerBiddingTimeout = adPropertyObject.optInt("header_bidding_timeout", 1000);
            adUnitConfig.requestFreezeTime = adPropertyObject.optInt("request_freeze_time", 30) * 1000;
            // A missing key gives 0 ms.
            adUnitConfig.requestErrorTime = adPropertyObject.optInt("request_error_time", 0) * 1000;

            // Event Report
            JSONObject eventObject = adPropertyObject.optJSONObject("events");
            if (eventObject != null) {
                adUnitConfig.requestTrackUrl = eventObject.optString("request_track_url");
                adUnitConfig.successTrackUrl = eventObject.optString("success_track_url");
                adUnitConfig.impTrackUrl = eventObject.optString("imp_track_url");
                adUnitConfig.clickTrackUrl = eventObject.optString("click_track_url");
            }
            // A missing key gives 0, which hasRefreshTime treats as auto refresh being off; 30
            // gives 30000 ms.
            adUnitConfig.refreshTime = adPropertyObject.optInt("ad_refresh_time", 0) * 1000;
            // The key holds an int flag: only 1 means true, and a missing key counts as true.
            adUnitConfig.priorityUseCache = adPropertyObject.optInt("ad_proiority_use_cache", 1) == 1;
            adUnitConfig.rewardNum = adPropertyObject.optInt("ad_reward_num", 1);
            adUnitConfig.rewardItem = adPropertyObject.optString("ad_reward_item", "Reward");
            // Unlike the cache flag above, a missing key counts as false here.
            adUnitConfig.rewardApplyAllNetworks = adPropertyObject.optInt("ad_reward_apply_all_networks", 0) == 1;
        }

        // LineItem
        JSONArray lineItemsArrayObject = jsonObject.optJSONArray("line_items");
        if (lineItemsArrayObject != null) {
            for (int i = 0; i < lineItemsArrayObject.length(); i++) {
                // optJSONObject returns null for a non-object entry, which is passed on to
                // LineItem.fromJson unchanged.
                LineItem lineItem = LineItem.fromJson(lineItemsArrayObject.optJSONObject(i));
                // Line items copy the unit-level values at parse time, so later changes to this
                // unit are not seen by them.
                lineItem.requestTimeout = adUnitConfig.requestTimeout;
                lineItem.cacheTimeout = adUnitConfig.cacheTimeout;
                lineItem.headerBiddingTimeout= adUnitConfig.headerBiddingTimeout;
                lineItem.refreshTime = adUnitConfig.refreshTime;
                lineItem.adUnitConfig = adUnitConfig;
                adUnitConfig.lineItems.add(lineItem);
            }
        }
        return adUnitConfig;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return adName;
    }

    /**
     * 获取广告位ID
     */
    @Override
    public String getId() {
        return adUnitId;
    }

    /**
     * 获取广告类型
     */
    @Override
    public AdType getAdType() {
        return adType;
    }

    /**
     * 获取广告类型名称
     */
    public String getAdTypeName() {
        return adType.getName();
    }

    /**
     * 获取SDK加载数量
     */
    public int getLoadCount() {
        // Serial loading always loads one network at a time, whatever count the mediation holds.
        if (getLoadMode() == Mediation.LoadMode.SERIAL)
            return 1;

        int count = mediation.getCount();
        // A count of 0 is raised to 1 so at least one network loads; for example parallel mode
        // with count 3 gives 3.
        return count == 0 ? 1 : count;
    }

    /**
     * 获取SDK优先级方案
     */
    public Mediation.Priority getPriority() {
        return mediation.getPriority();
    }

    /**
     * 获取SDK加载方式
     */
    public Mediation.LoadMode getLoadMode() {
        return mediation.getLoadMode();
    }

    /**
     * 获取头部竞价超时时间
     */
    public int getHeaderBiddingTimeout() {
        return headerBiddingTimeout;
    }

    /**
     * 获取请求上报URL
     */
    public String getRequestTrackUrl() {
        return requestTrackUrl;
    }

    /**
     * 获取请求成功上报URL
     */
    public String getSuccessTrackUrl() {
        return successTrackUrl;
    }

    /**
     * 获取已启用的LineItem，即lineItem.isActive()为true
     */
    public List<LineItem> getActiveLineItems() {
        // Builds a new list on each call, keeping the order of the JSON array; the internal list
        // is not exposed.
        List<LineItem> usableLineItems = new ArrayList<>();
        for (LineItem lineItem : lineItems) {
            if (lineItem.isActive()) {
                usableLineItems.add(lineItem);
            }
        }
        return usableLineItems;
    }

    /**
     * 判断是否至少有一个已启用的LineItem
     */
    public boolean hasActiveLineItems() {
        // Runs the full filter on each call just to test for emptiness.
        return !getActiveLineItems().isEmpty();
    }

    /**
     * 判断广告位是否支持自动刷新
     */
    public boolean hasRefreshTime() {
        return refreshTime > 0;
    }

    /**
     * 获取广告位自动刷新时间间隔
     */
    public int getRefreshTime() {
        return refreshTime;
    }

    /**
     * 是否优先加载缓存
     */
    public boolean isPriorityUseCache() {
        return priorityUseCache;
    }

    /**
     * 获取式是否多网络同时下发
     */
    public boolean isRewardApplyAllNetworks() {
        return rewardApplyAllNetworks;
    }

    /**
     * 获取后台配置的奖励数据
     */
    public RewardedVideoAd.RewardItem getRewardItem() {
        // Creates a new RewardItem each call; with no reward keys it holds "Reward" and 1.
        return new RewardedVideoAd.RewardItem(rewardItem, rewardNum);
    }

    @Override
    public String toString() {
        String lineItemDescription = "";
        for (LineItem lineItem : lineItems) {
            lineItemDescription = lineItemDescription.concat("\n, lineItem is " + lineItem.describe());
        }
        // Calls getAdTypeName, which reads adType, and mediation.toString.
        return "name is " + adName + "adUnitId is " + adUnitId + ", adType is " + getAdTypeName() + ", mediation is " + mediation.toString()
                + ", requestTimeOut is " + requestTimeout + ", cacheTimeOut is " + cacheTimeout + ", headerBiddingTimeOut is " + headerBiddingTimeout
                + ", lineItemList is:" + lineItemDescription;
    }

    @Override
    public boolean equals(Object object) {

        try {
            if (object != null && object.getClass() == AdUnitConfig.class) {
                AdUnitConfig other = (AdUnitConfig) object;
                // Name, enabled, the track URLs, refresh time, cache priority and reward settings
                // do not take part in equality.
                if (!(adUnitId.equals(other.adUnitId) && adType == other.adType && Objects.equals(mediation, other.mediation) && requestTimeout == other.requestTimeout && cacheTimeout == other.cacheTimeout && headerBiddingTimeout == other.headerBiddingTimeout)) {
                    return false;
                }
                // Line items must match in count and in order; the same items in another order are
                // unequal.
                if (lineItems.size() == other.lineItems.size()) {
                    for (int i = 0; i < lineItems.size(); i++) {
                        if (!lineItems.get(i).equals(other.lineItems.get(i))) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
                return true;
            }
            return false;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return true;
    }
}
