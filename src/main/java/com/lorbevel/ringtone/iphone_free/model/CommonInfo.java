/*
 * Holds shared settings and is carried as the commonInfo field of JsonSetting. Fields start from
 * the defaults declared here. The server and storage getters fall back to URLBuilder's defaults
 * whenever the stored value is null or empty. The setters return this so calls can be chained, for
 * example new CommonInfo().setServer(s).setStorage(t).
 */
package com.lorbevel.ringtone.iphone_free.model;

import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

public class CommonInfo {

    /**
     * Starts as Utils.RANDOM, the same value RingPreferences.getAdsType uses as its default ad
     * style.
     */
    private String typeAds = Utils.RANDOM;
    private int awaitSend = 60;

    private Long lastUpdate = 1457836462781L;
    private String serverNtf = "";
    private String server = "";
    private String storage = "";
    private boolean supportInter = false;
    private boolean supportNative = false;
    private boolean activeServer = false;
    /**
     * Unlike the other boolean flags, this one defaults to true.
     */
    private boolean isCoordinator = true;

    private String supportOpenWeb = "";

    public String getTypeAds( ) {
        return typeAds;
    }

    public int getAwaitSend() {
        return awaitSend;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public String getServerNtf() {
        return serverNtf;
    }

    public CommonInfo setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
        return this;
    }

    public String getServer() {
        // The null check runs before isEmpty, so setServer(null) is allowed; both setServer(null)
        // and setServer("") make this return URLBuilder.DEFAULT_SERVER.
        if(server == null || server.isEmpty())
            return URLBuilder.DEFAULT_SERVER;
        return server;
    }

    public CommonInfo setServer(String server) {
        this.server = server;
        return this;
    }

    public String getStorage() {
        // Same fallback rule as getServer, with URLBuilder.DEFAULT_STORAGE as the default.
        if(storage == null || storage.isEmpty())
            return URLBuilder.DEFAULT_STORAGE;
        return storage;
    }

    public CommonInfo setStorage(String storage) {
        this.storage = storage;
        return this;
    }

    public boolean isActiveServer() {
        return activeServer;
    }

    public boolean isSupportInter() {
        return supportInter;
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    public String getSupportOpenWeb() {
        return supportOpenWeb;
    }

    public boolean isCoordinator() {
        return isCoordinator;
    }

    public CommonInfo setCoordinator(boolean coordinator) {
        isCoordinator = coordinator;
        return this;
    }
}
