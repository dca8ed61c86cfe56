/*
 * An AdError for exchange ads; internalError builds one with code 1 from a message.
 */
package com.tornerel.ads.exchange;

import com.tornerel.ads.core.api.listener.AdError;

public class ExchangeAdError extends AdError {
    public ExchangeAdError(int code, String message) {
        super(code, message);
    }

    public static ExchangeAdError internalError(String message) {
        return new ExchangeAdError(1, message);
    }
}
