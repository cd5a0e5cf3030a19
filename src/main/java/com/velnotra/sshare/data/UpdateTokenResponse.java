package com.velnotra.sshare.data;

/**
 * Answer to a verified token update: the token that replaces the stored one.
 */
public class UpdateTokenResponse {

    /**
     * The new token in full, not a change to the old one.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
