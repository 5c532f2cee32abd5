package com.lorbevel.ringtone.iphone_free.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The default ringtone list of one country, as read from the server settings file.
 */
public class Settings {
    private String country;
    /**
     * Starts empty, but a parser can still set it to null; getRingtones turns that back into an
     * empty list.
     */
    private List<Ring> ringtones = new ArrayList<>();

    public Settings(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Never null: an entry without a list gives an empty one.
     */
    public List<Ring> getRingtones() {
        if (ringtones == null) {
            ringtones = new ArrayList<>();
        }
        return ringtones;
    }
}
