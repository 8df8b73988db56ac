package com.zensavo.mod.content.data.model;

import io.realm.RealmObject;

/**
 * A picture of a content; thumbs holds a URL with a {size} placeholder.
 */
public class ContentResourceMedia extends RealmObject {

    private String thumbs;

    public ContentResourceMedia() {
    }

    public ContentResourceMedia(String thumbs) {
        this.thumbs = thumbs;
    }

    public String getThumbs() {
        return thumbs;
    }
}
