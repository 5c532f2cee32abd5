/*
 * Bean for an entry with an id, a link, an image link and a title. Its accessors carry an "m"
 * prefix that the fields lack, so a field-based serializer such as Gson sees the names Id, link,
 * linkImage and title rather than the accessor names. getType returns the matching reflective
 * Type.
 */
package com.lorbevel.ringtone.iphone_free.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ModelMoreApp {

    private String Id;
    private String link;
    private String linkImage;
    private String title;

    public static Type getType(){
        return new TypeToken<ModelMoreApp>(){}.getType();
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getmLink() {
        return link;
    }

    public void setmLink(String link) {
        this.link = link;
    }

    public String getmLinkImage() {
        return linkImage;
    }

    public void setmLinkImage(String linkimage) {
        this.linkImage = linkimage;
    }

    public String getmTilte() {
        return title;
    }

    public void setmTilte(String title) {
        this.title = title;
    }

}
