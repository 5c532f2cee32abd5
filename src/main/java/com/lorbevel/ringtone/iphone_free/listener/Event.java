/*
 * Carries an event type string and a typed source object, which are set at construction and passed
 * to EventListener.onEvent.
 */
package com.lorbevel.ringtone.iphone_free.listener;

public class Event<T> {
    private String eventType;
    private T source;

    public Event(String eventType, T source){
        this.eventType = eventType;
        this.source = source;
    }

    public String getEventType() {
        return eventType;
    }

    public T getSource() {
        return source;
    }
}
