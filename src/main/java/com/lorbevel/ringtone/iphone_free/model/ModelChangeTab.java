/*
 * Immutable holder for a single message string that is set once in the constructor.
 */
package com.lorbevel.ringtone.iphone_free.model;

public class ModelChangeTab {
    private  final  String message;

    public  ModelChangeTab(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
