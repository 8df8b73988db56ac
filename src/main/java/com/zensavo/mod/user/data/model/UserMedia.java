/*
 * Realm model for one media item: a key, a type, and original and thumbnail strings. The
 * four-argument constructor fills all fields at once. The getters and setters forward to
 * realmGet$/realmSet$, the only methods that touch the fields, so a proxy subclass can redirect
 * them to stored data.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmObject;
import io.realm.com_zensavo_mod_user_data_model_UserMediaRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class UserMedia extends RealmObject implements com_zensavo_mod_user_data_model_UserMediaRealmProxyInterface {
    private String key;
    private String type;
    private String original;
    private String thumbnail;

    public UserMedia() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public UserMedia(final String key, final String type, final String original, final String thumbnail) {
        // Context injection must come before the realmSet$ calls below, so that a proxy is bound
        // to its Realm before any value is written.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Goes through realmSet$ rather than assigning the fields, so values land in the right
        // place whether or not this instance is a proxy.
        realmSet$key(key);
        realmSet$type(type);
        realmSet$original(original);
        realmSet$thumbnail(thumbnail);
    }

    public String getKey() {
        return realmGet$key();
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getOriginal() {
        return realmGet$original();
    }

    public void setOriginal(String original) {
        realmSet$original(original);
    }

    public String getThumbnail() {
        return realmGet$thumbnail();
    }

    public void setThumbnail(String thumbnail) {
        realmSet$thumbnail(thumbnail);
    }

    /**
     * Plain field accessors for an unmanaged instance; a managed proxy overrides them.
     */
    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$original() {
        return original;
    }

    @Override
    public String realmGet$thumbnail() {
        return thumbnail;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$original(String original) {
        this.original = original;
    }

    @Override
    public void realmSet$thumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
