/*
 * Wraps the ad's JSON object. Every getter reads the stored object on each call, so nothing is
 * parsed up front, and a missing key gives a fallback instead of an exception.
 */
package com.tornerel.ads.exchange.ms;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An image ad of the exchange: its size in dp, image, landing or download URL and tracking URLs.
 */
public class MsAdData {
    private JSONObject json;

    public static MsAdData fromJson(JSONObject jsonObject) {
        MsAdData adData = new MsAdData();
        // The object is kept by reference, and it must not be null because every getter
        // dereferences it.
        adData.json = jsonObject;
        return adData;
    }

    public int getWidth() {
        // A missing or non-numeric width gives 320 and a missing height gives 50, so {"height":
        // 60} yields 320 x 60.
        return json.optInt("width", 320);
    }

    public int getHeight() {
        return json.optInt("height", 50);
    }

    public JSONArray getImageUrls() {
        // The URL list getters return null for a missing key, and ListUtils.toList turns that null
        // into an empty list.
        return json.optJSONArray("image_urls");
    }

    public JSONArray getImpressionUrls() {
        return json.optJSONArray("impression_urls");
    }

    public JSONArray getClickUrls() {
        return json.optJSONArray("click_urls");
    }

    public JSONArray getDownloadStartUrls() {
        return json.optJSONArray("download_start_urls");
    }

    public JSONArray getDownloadSuccessUrls() {
        return json.optJSONArray("download_success_urls");
    }

    public JSONArray getInstallStartUrls() {
        return json.optJSONArray("install_start_urls");
    }

    public JSONArray getInstallSuccessUrls() {
        return json.optJSONArray("install_success_urls");
    }

    public String getAppPackageName() {
        // The String getters return a non-null fallback for a missing key; AdCacheManager checks
        // the URL getters with TextUtils.isEmpty.
        return json.optString("app_package_name");
    }

    public String getLandingUrl() {
        return json.optString("landing_url");
    }

    /**
     * Set only for a download ad: the APK that a click downloads.
     */
    public String getDownloadUrl() {
        return json.optString("download_url");
    }
}
