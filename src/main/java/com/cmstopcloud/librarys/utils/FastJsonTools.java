package com.cmstopcloud.librarys.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

/**
 * JSON mapping by field name, so entities need no accessors for it.
 */
public class FastJsonTools {

    public static String createJsonString(Object object) {
        return JSON.toJSONString(object, JSONWriter.Feature.FieldBased);
    }

    public static <T> T createJsonBean(String json, Class<T> cls) {
        return JSON.parseObject(json, cls, JSONReader.Feature.FieldBased, JSONReader.Feature.SupportSmartMatch);
    }
}
