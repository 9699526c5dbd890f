/*
 * Holds the server base address and an endpoint enum whose paths are full URLs built from it.
 */
package com.lorrilix.bollywoodfilms.utils;

/**
 * The server's addresses. BASE_URL is the one setting: the system property "nexgtv.base_url",
 * else the API server on this machine.
 */
public class ApiConstants {

    /**
     * Read once when the class loads, so setting the property later changes nothing here, nor in
     * the endpoint paths or other constants built from it.
     */
    public static final String BASE_URL = System.getProperty("nexgtv.base_url", "http://127.0.0.1:8080/api/");

    public enum API_ADDRESS {
        SIGN_UP("sign_up"),
        BUILD_VERSION("build_version"),
        UPDATE_PROFILE("update_profile"),
        UPDATE_DEVICE_TOKEN("update_device_token"),
        INSTRUCTION("instruction"),
        URL("url"),
        LIVE_TV_TABS("live_tv_tabs"),
        CATEGORY("category"),
        PLAYLIST("playlist"),
        GETVIDEOURL("getvideourl"),
        LIVE_TV_CHANNEL("live_tv_channel"),
        BROWSE_ALL_CHANNEL("browse_all_channel"),
        LIVE_TV_EPG("live_tv_epg"),
        REMINDER("reminder"),
        LANGUAGE_FILTER("language_filter"),
        CATLOGUE_FILTER("catlogue_filter"),
        RECOMMEND("recommend"),
        SUBSCRIBE_PACK("subscribe_pack"),
        GETPACKS("getpacks"),
        PURCHASE_URL("purchase_url"),
        ACTIVATION_CODE("activation_code");

        public final String path;

        API_ADDRESS(String path) {
            // Joined with no separator, so BASE_URL must end in a slash: a base ending in "/api/"
            // plus "sign_up" gives ".../api/sign_up".
            this.path = BASE_URL + path;
        }
    }
}
