/*
 * What an ad unit exposes to callers: its name, its id and its AdType.
 */
package com.tornerel.ads.core.api.model;

public interface IAdUnit {
    String getName();

    String getId();

    AdType getAdType();
}
