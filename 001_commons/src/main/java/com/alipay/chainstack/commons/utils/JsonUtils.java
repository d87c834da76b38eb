package com.alipay.chainstack.commons.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON helpers (fastjson) shared by the chainstack modules.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * @param json json text
     * @return the parsed json object
     */
    public static JSONObject parseObject(String json) {
        return JSON.parseObject(json);
    }

    /**
     * @param json  json text as UTF-8 bytes
     * @param clazz class to bind the json to
     * @param <T>   type of the result
     * @return the bound object
     */
    public static <T> T parseObject(byte[] json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    /**
     * @param object object to write
     * @return the json text of the object
     */
    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
