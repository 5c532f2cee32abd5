/*
 * Callback that receives an Event whose source has the listener's type parameter.
 */
package com.lorbevel.ringtone.iphone_free.listener;

public interface EventListener <T> {
    void onEvent(Event<T> event);
}
