/*
 * Wraps fastjson so JSON text can be parsed into one object or a list of a given class, and
 * objects can be serialized back, with each serialized string logged at error level; the static
 * block turns on fastjson's JavaBean compatibility once, when the class loads.
 */
package com.landatro.tiantanmrb.rcloud.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.List;

public class JsonUtils {

    static {
        //兼容Javabean属性传送
        TypeUtils.compatibleWithJavaBean = true;
    }

    private static final String tag = JsonUtils.class.getSimpleName();

    public static <T> T fromJson(String json, Class<T> cls) {
        return JSON.parseObject(json,cls);
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> cls) {
        return JSON.parseArray(json,cls);
    }

    public static String toJson(Object object) {
        String json = JSON.toJSONString(object);
        Log.e(tag, "beanToJson: "+json);
        return json;
    }
}
