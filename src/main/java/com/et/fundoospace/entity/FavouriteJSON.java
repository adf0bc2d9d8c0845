/*
 * Holds one favourite entry as read-only values: an int type code, an id, a name, a description
 * and a thumbnail URL, with getters only.
 */
package com.et.fundoospace.entity;

public class FavouriteJSON {
    private int type;
    private long id;
    private String name;
    private String description;
    private String thumbnailURL;

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }
}
