/*
 * Turns the cloud's bean lists into Realm lists for ContentObject, one element per input element
 * and in the same order. The lists and their elements are new unmanaged Realm objects; nothing is
 * stored until they are copied into a Realm.
 */
package com.zensavo.mod.content.util;

import com.zensavo.mod.content.data.model.ContentResourceMedia;
import com.zensavo.mod.content.data.model.RealmString;
import com.zensavo.mod.content.data.remote.bean.content.DcpContentResourceMedia;

import java.util.List;

import io.realm.RealmList;

/**
 * Converts the cloud's lists into the lists the module keeps; a missing list gives an empty one.
 */
public final class ModelUtil {

    private ModelUtil() {
    }

    public static RealmList<ContentResourceMedia> convertDCPContentResourceMediaToContentResourceMedia(List<DcpContentResourceMedia> medias) {
        // For example, two medias give two ContentResourceMedia carrying the same thumbs values in
        // the same order.
        RealmList<ContentResourceMedia> resourceMedias = new RealmList<>();
        if (medias != null) {
            for (DcpContentResourceMedia media : medias) {
                resourceMedias.add(new ContentResourceMedia(media.getThumbs()));
            }
        }
        return resourceMedias;
    }

    public static RealmList<RealmString> convertStringToRealmString(List<String> strings) {
        RealmList<RealmString> realmStrings = new RealmList<>();
        if (strings != null) {
            for (String string : strings) {
                realmStrings.add(new RealmString(string));
            }
        }
        return realmStrings;
    }
}
