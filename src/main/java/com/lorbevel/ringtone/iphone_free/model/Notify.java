package com.lorbevel.ringtone.iphone_free.model;

/**
 * A notice from the notify server; objectId may carry "moreapp:" or "keysearch:" targets.
 */
public class Notify {
    /**
     * Nothing in this class sets the fields, so each getter may return null.
     */
    private String id;
    private String name;
    private String description;
    private String objectId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getObjectId() {
        return objectId;
    }
}
