package com.velnotra.sshare.data;

/**
 * Answer to a login: the session token and the account. Also the EventBus event for "logged in".
 */
public class UserLoginResponse {

    /**
     * Posting this object as an event gives subscribers both the token and the account at once.
     */
    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
