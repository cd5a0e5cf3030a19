/*
 * Groups shared string constants, most of them keys equal to their own names; interface fields are
 * implicitly public static final.
 */
package com.velnotra.sshare.utils;

public interface SharePrefConstant {
    String WIFI_CURRENT_MODE = "WIFI_CURRENT_MODE";
    String LOGIN_TOKEN = "LOGIN_TOKEN";
    String NAME_DEFAULT = "mlopez";
    String LAST_CONNECTED_DEVICE_ID = "LAST_CONNECTED_DEVICE_ID";
    String MEDIA_CODEC_TYPE = "MEDIA_CODEC_TYPE";
    String SEND_CANDIDATE_TYPE = "send_candidate_type";
    String AGREE_PRIVACY = "agreePrivacy";
}
