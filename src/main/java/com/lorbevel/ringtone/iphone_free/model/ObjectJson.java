package com.lorbevel.ringtone.iphone_free.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer shape, {"data":[...]}.
 */
public class ObjectJson<T> {
    /**
     * Starts empty, so a parse that has no "data" key still gives an empty list.
     */
    private List<T> data = new ArrayList<>();

    public List<T> getData() {
        return data;
    }

    /**
     * The parameterized type ObjectJson&lt;clazz&gt;, so Gson builds the items as clazz.
     */
    public static Type getType(Class<?> clazz) {
        // Needed because ObjectJson.class alone erases T, and Gson would then build the items as
        // maps.
        return TypeToken.getParameterized(ObjectJson.class, clazz).getType();
    }
}
