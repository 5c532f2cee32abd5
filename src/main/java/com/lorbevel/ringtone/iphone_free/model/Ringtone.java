/*
 * Describes a ringtone that is either online (url) or downloaded (a local file path). Instances
 * come from newRingtone because the constructor is private, and the setters return this for
 * chaining. setFile with a non-empty path marks the ringtone offline, and checkDownloadFile marks
 * it online again when that file has disappeared. getHash caches the hash of url(); equals
 * compares that hash first, and toString serializes it to JSON through Gson.
 */
package com.lorbevel.ringtone.iphone_free.model;

import com.lorbevel.ringtone.iphone_free.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class Ringtone {


    private String id;

    private String name;

    private String title = "";

    private boolean online;

    private String url ;
    private String file ;
    private int hash ;
    private Integer index = 0;
    private boolean isFavorite = false;

    /**
     * Empty strings keep name(), getUrl and isRingtone away from null fields; id is the one field
     * left null.
     */
    private Ringtone() {
        name = "";
        title = "";
        online = true;
        url = "";
        file = "";
        hash = 0;
        index = 0;
        isFavorite = false;
    }

    public boolean favorite() {
        return isFavorite;
    }

    public Ringtone favorite(boolean favorite){
        isFavorite = favorite;
        return this;
    }

    public String url(){
        return  getUrl();
    }

    public Ringtone url(String url){
        this.url = url;
        return  this;
    }

    /**
     * Falls back to title when name is null or empty; for example, name "" and title "Bell" gives
     * "Bell".
     */
    public String name() {
        if(name == null || name.isEmpty()){
            return title;
        }else
            return name;
    }

    public Ringtone name(String name){
        this.name = name;
        return  this;
    }

    public String id() {
        return id;
    }
    public Ringtone id(String id){
        this.id = id;
        return this;
    }

    public Integer getIndex() {
        return index;
    }
    public Ringtone setIndex(Integer index) {
        this.index = index;
        return this;
    }

    public static Ringtone newRingtone(String id, String name, String url){
        // name is set after url, but the order does not matter because neither setter touches the
        // other field.
        Ringtone ringtone = newRingTone().id(id).url(url).name(name);
        ringtone.online = true;
        return ringtone;
    }

    private static Ringtone newRingTone(){
        return new Ringtone();
    }
    /**
     * Builds a fresh object through newRingtone instead of calling super.clone, so Cloneable is
     * not needed; favorite, index and title keep their constructor defaults.
     */
    @Override
    public Ringtone clone(){
        // setFile runs after isOnline, so a non-empty file always ends up as offline no matter
        // what online held.
        Ringtone r = newRingtone(id, name, url).isOnline(online).setFile(file);
        // getHash() fills the source's cache if needed, so the copy carries the same hash value.
        r.hash = getHash();
        return r;
    }

    public static Type getType(){
        return new TypeToken<Ringtone>(){}.getType();
    }
    public static Type getListType(){
        return  new TypeToken<List<Ringtone>>(){}.getType();
    }

    public Boolean isOnline() {
        return online;
    }

    public Ringtone isOnline(boolean isOnline) {
        this.online = isOnline;
        return  this;
    }

    /**
     * Lazily copies file into url when url is empty, so this getter also changes state. For
     * example, url "" and file "/a.mp3" sets url to "/a.mp3" and returns it.
     */
    public String getUrl() {
        if(url == null || url.isEmpty()){
            url = file;
        }
        return url;
    }

    public String getFile() {
        return file;
    }

    /**
     * Only a non-empty path changes online (to false); a null or empty path leaves online as it
     * was.
     */
    public Ringtone setFile(String file) {
        this.file = file;
        if(file != null && !file.isEmpty()){
            online = false;
        }
        return this;
    }

    /**
     * Returns true only when a file path is set and exists on disk. For a path that is set but
     * missing, it clears file, sets online to true and returns false. With no path it returns
     * false and leaves the state alone.
     */
    public boolean checkDownloadFile(){
        if(!Utils.isEmpty(file)){
            boolean isFile = new File(file).exists();
            if(!isFile){
                file = "";
                isOnline(true);
                return false;
            }else{
                return true;
            }
        }
        return false;
    }

    public boolean isRingtone(){
        return (url != null && !url.isEmpty()) || (file != null && !file.isEmpty());
    }

    /**
     * Zero marks "not yet computed". url() may first copy file into url, and an actual hash of 0
     * is recomputed on each call.
     */
    public int getHash(){
        if(hash == 0)
            hash = url().hashCode();
        return hash;
    }

    @Override
    public String toString() {
        // Fills the cached hash field before Gson serializes the fields, so the JSON holds the
        // real hash and not 0.
        getHash();
        return new Gson().toJson(this, Ringtone.getType());
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so this branch handles the same instance.
        if(super.equals(obj)){
            return true;
        }
        else if(!( obj instanceof Ringtone)){
            return false;
        }
        else{
            // Matches on the cached url hash first, then on id, then on the raw url field; any one
            // match makes the two equal.
            boolean isEquals = getHash() == ((Ringtone) obj).getHash();
            if(isEquals)
                return true;
            isEquals = id().equals(((Ringtone)obj).id());
            if(isEquals)
                return true;

            isEquals = url.equals(((Ringtone) obj).url);
            return  isEquals;
        }
    }

    /**
     * Uses the id, since equals() takes ringtones with the same id as equal whatever their urls.
     */
    @Override
    public int hashCode() {
        if(id != null)
            return id.hashCode();
        return super.hashCode();
    }


}
