/*
 * Base for request URLs; toString returns url().
 */
package com.lorbevel.ringtone.iphone_free.request;

public abstract class MakeURL {
    @Override
    public String toString() {
        return url();
    }

    public abstract String url();
}
