/*
 * Holds shared request constants: three timeouts in milliseconds and static getters that each pass
 * one fixed literal through StringUtil.literal and return the result, so the key text lives in one
 * place.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

public class ApiKeys {
    /**
     * 10 * 1000 = 10000 ms, ten seconds; the read and write timeouts below use the same value.
     */
    public static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    public static final int READ_TIMEOUT_MS = 10 * 1000;
    public static final int WRITE_TIMEOUT_MS = 10 * 1000;

    public static String getFlightKey() {
        return StringUtil.literal("flight");
    }

    /**
     * Passes the same literal as getTicketKey, so both getters return equal strings; getIdKey and
     * getUserIdKey pair up the same way, as do the two mojio getters.
     */
    public static String getTicketName() {
        return StringUtil.literal("ticket");
    }

    public static String getTicketKey() {
        return StringUtil.literal("ticket");
    }

    public static String getIdKey() {
        return StringUtil.literal("id");
    }

    public static String getMojioKey() {
        return StringUtil.literal("mojio");
    }

    public static String getMojioAltKey() {
        return StringUtil.literal("mojio");
    }

    public static String getTokenKey() {
        return StringUtil.literal("token");
    }

    public static String getUserIdKey() {
        return StringUtil.literal("id");
    }

    public static String getInflightKey() {
        return StringUtil.literal("gogoinflight");
    }

    public static String getGogoKey() {
        return StringUtil.literal("gogo");
    }

    public static String getInflightUrl() {
        return StringUtil.literal("http://airborne.gogoinflight.com/abp/service/statusTray.do");
    }

    public static String getInflightHost() {
        return StringUtil.literal("https://inflight.example");
    }
}
