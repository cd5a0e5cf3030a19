/*
 * Holds the user center base URL and the request headers; the base URL comes from the
 * usercenter.url system property when it is set, and from the built-in default otherwise.
 */
package com.garrario.usercenter.http;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class LucConfig {

    public static String url = System.getProperty("usercenter.url", "https://usercenter.example/usercenter-api");

    public static Header[] headers = {
            new BasicHeader("Content-Type", "application/json"),
    };

    /**
     * These endpoints are computed once when the class loads, so assigning url afterwards does not
     * change them.
     */
    public static final String SEND_VERIFY_CODE = url + "/user/v1/sendVerifyCode";
    public static final String LOGIN = url + "/user/v1/login";
    public static final String LOGOUT = url + "/user/v1/logout";
    public static final String GET_INFO = url + "/user/v1/info";
    public static final String UPDATE = url + "/user/v1/update";

}
