package com.lorbevel.ringtone.iphone_free.model;

/**
 * One entry of a country's default ringtone list in the server settings file.
 */
public class Ring {
    /**
     * Nothing in this class sets the fields, so each getter may return null.
     */
    private String id;
    private String name;
    private String path;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
