/*
 * Converts between JSON text and Java objects through one shared Gson instance that every call
 * reuses.
 */
package com.example.dxmarketaide.custom;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T gsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toGsonString(Object object) {
        return gson.toJson(object);
    }
}
