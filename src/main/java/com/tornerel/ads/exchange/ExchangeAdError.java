package com.tornerel.ads.exchange;

public class ExchangeAdError {
    private final int code;
    private final String message;

    public ExchangeAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ExchangeAdError internalError(String message) {
        return new ExchangeAdError(1, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
