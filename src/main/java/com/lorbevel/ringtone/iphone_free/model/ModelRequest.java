/*
 * Stores four text values as Strings at construction and returns each one through Uri.encode on
 * every read. The stored values stay raw, while callers get percent-encoded text suitable for a
 * URL.
 */
package com.lorbevel.ringtone.iphone_free.model;

import android.net.Uri;

public class ModelRequest {

    private String requestType;
    private String title;
    private String sigler;
    private String email;

    /**
     * toString is called on each argument, so a null argument throws NullPointerException here
     * rather than later.
     */
    public ModelRequest(CharSequence requestType, CharSequence title, CharSequence sigler, CharSequence email) {
        this.requestType = requestType.toString();
        this.title = title.toString();
        this.sigler = sigler.toString();
        this.email = email.toString();
    }

    public String getRequestType() {
        // Example: a stored value of "a b" is read back as "a%20b"; characters in the URL-safe set
        // pass through unchanged.
        return Uri.encode(requestType);
    }

    public String getTitle() {
        return Uri.encode(title);
    }

    public String getSigler() {
        return Uri.encode(sigler);
    }

    public String getEmail() {
        return Uri.encode(email);
    }
}
