/*
 * Pairs a success string resource id with an error string resource id for each action. SET_TYPE
 * reads them through getOk and getNok.
 */
package com.lorbevel.ringtone.iphone_free.newenum;

import com.lorbevel.ringtone.iphone_free.R;

public enum  TOAST_SMS {

    RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
    NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
    ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
    DOWNLOAD(R.string.download_success, R.string.download_error);

    private int ok, nok;

    TOAST_SMS(int OK, int NOK){
        this.ok = OK;
        this.nok = NOK;
    }

    public int getNok() {
        return nok;
    }

    public int getOk() {
        return ok;
    }
}
