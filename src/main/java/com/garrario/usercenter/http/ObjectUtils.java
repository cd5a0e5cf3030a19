package com.garrario.usercenter.http;

public class ObjectUtils {

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
