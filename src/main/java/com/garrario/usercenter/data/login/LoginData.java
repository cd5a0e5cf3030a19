package com.garrario.usercenter.data.login;

public class LoginData {

    private String token;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginData{token='" + token + "'}";
    }
}
