/*
 * Thin wrappers over Gson that build a new default instance on every call; toJsonSafe returns an
 * empty string instead of passing serialization errors on to the caller.
 */
package com.garrario.usercenter.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GSONUtils {

    public static String toJson(Object src) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(src);
    }

    public static String toJsonSafe(Object src) {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(src);
        } catch (Exception e) {
            return "";
        }
    }

    public static <T> T fromJson(String s, Class<T> clazz) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(s, clazz);
    }

    public static <T> T fromJson(String s) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(s, new TypeToken<T>() {
        }.getType());
    }

    /**
     * Pass the result of a TypeToken's getType() here to read generic types such as a List of a
     * given class.
     */
    public static <T> T fromJson(String s, Type typeOfT) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(s, typeOfT);
    }

}
