/*
 * Serializes any object to a JSON string through one shared Gson instance.
 */
package com.dorlevel.futc.homework.uitl;

import com.google.gson.Gson;

/**
 * JSON 工具
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String createJsonString(Object value) {
        return gson.toJson(value);
    }
}
