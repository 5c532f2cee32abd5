/*
 * Top-level container that pairs a list of Settings with one CommonInfo. getType supplies the
 * matching reflective Type for APIs that take a java.lang.reflect.Type, such as Gson's fromJson.
 */
package com.lorbevel.ringtone.iphone_free.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
    private List<Settings> ServerInfo;
    private CommonInfo commonInfo;


    /**
     * Creating an anonymous TypeToken subclass captures the type argument at runtime, so Gson can
     * read it.
     */
    public static Type getType(){
        return new TypeToken<JsonSetting>(){}.getType();
    }

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }
}
