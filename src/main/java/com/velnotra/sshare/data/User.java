/*
 * A mutable bean of four string fields with getters and setters. Any field the server leaves out
 * stays null, so code that shows the nickname or avatar has to allow for null.
 */
package com.velnotra.sshare.data;

/**
 * An account as the account server describes it.
 */
public class User {

    private String userId;
    private String nickname;
    private String phone;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
