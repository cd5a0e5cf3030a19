/*
 * Purposes a verification code can be requested for, written to JSON as snake-case strings such as
 * find_pwd.
 */
package com.velnotra.sshare.data.type;

import com.fasterxml.jackson.annotation.JsonValue;

public enum VerificationCodeSceneType {
    LOGIN("login"),
    FIND_PWD("find_pwd"),
    CHECK_PHONE("check_phone"),
    ;

    @JsonValue
    public final String value;

    VerificationCodeSceneType(String value) {
        this.value = value;
    }
}
