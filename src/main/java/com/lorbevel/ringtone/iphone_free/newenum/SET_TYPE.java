/*
 * Lists the ways a ringtone can be applied: as ringtone, notification or alarm, or as a plain
 * download. Each constant bundles a type string, a numeric media type, a folder name, its
 * TOAST_SMS messages, a short name and a preference key name.
 */
package com.lorbevel.ringtone.iphone_free.newenum;

import com.lorbevel.ringtone.iphone_free.reference.RingPreferences.ReferenceKey;

public enum  SET_TYPE {

    /**
     * The first three constants take their save keys from RingPreferences.ReferenceKey; DOWNLOAD
     * reuses "is_ringtone" as its type and a literal "download" key.
     */
    RINGTONE("is_ringtone",1, "Ringtones", TOAST_SMS.RINGTONE, "ring", ReferenceKey.KEY_SAVE_PHONE),
    NOTIFICATION("is_notification", 2, "notifications", TOAST_SMS.NOTIFICATION, "ntf", ReferenceKey.KEY_SAVE_NOTIFI),
    ALARM("is_alarm", 4, "alarms", TOAST_SMS.ALARM, "alm", ReferenceKey.KEY_SAVE_ALARM),
    DOWNLOAD("is_ringtone", 10000, "Download", TOAST_SMS.DOWNLOAD, "down", "download");

    private String type;
    private TOAST_SMS toast_sms;
    private int media_type = 0;
    private String folder;
    private String shortName;
    private String keySave;

    SET_TYPE(String type, int media_type, String folder, TOAST_SMS toast, String shortName, String keysave){
        this.type = type;
        this.media_type = media_type;
        this.toast_sms = toast;
        this.folder = folder;
        this.shortName = shortName;
        this.keySave = keysave;
    }

    public String getKeySave() {
        return keySave;
    }

    public String getType() {
        return type;
    }

    /**
     * Strips the "is_" prefix: ALARM gives "alarm", and DOWNLOAD gives "ringtone" because it
     * shares RINGTONE's type string.
     */
    public String getValueType(){
        return type.replace("is_", "");
    }

    public int getMediaType() {
        return media_type;
    }

    /**
     * Delegates to the TOAST_SMS constant that was paired with this type in its constructor.
     */
    public int getNok() {
        return this.toast_sms.getNok();
    }

    public int getOk() {
        return this.toast_sms.getOk();
    }

    public String getFolder() {
        return folder;
    }

    public String shortName(){
        return shortName;
    }
}
