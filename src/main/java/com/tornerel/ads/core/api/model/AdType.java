/*
 * Ad types by their numeric code in config; from scans every value, so code 1 gives Banner, and 0,
 * 7 or any other unmatched code gives Unknown.
 */
package com.tornerel.ads.core.api.model;

public enum AdType {
    Unknown(0, "Unknown"),
    Banner(1, "Banner");

    private final int code;
    private final String name;

    AdType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Codes that no type has give Unknown.
     */
    public static AdType from(int code) {
        for (AdType adType : values()) {
            if (adType.code == code) {
                return adType;
            }
        }
        return Unknown;
    }

    public String getName() {
        return name;
    }
}
