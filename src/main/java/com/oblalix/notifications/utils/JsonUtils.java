/*
 * Wraps one shared Gson instance that converts objects to and from JSON, skipping static and
 * transient fields.
 */
package com.oblalix.notifications.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Modifier;

import lib.support.logging.Logger;

public class JsonUtils {

    private final static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.STATIC | Modifier.TRANSIENT);
        gson = builder.create();
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * Logs malformed JSON and returns null instead of throwing, so callers must handle a null
     * result.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;

        try {
            result = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.error(Logger.DEFAULT_TAG, "error parsing json", e);
        }

        return result;
    }
}
