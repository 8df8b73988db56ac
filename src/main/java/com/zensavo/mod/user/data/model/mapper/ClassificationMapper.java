/*
 * Converts between plain strings and Classification Realm objects, one at a time or as whole lists
 * in either direction.
 */
package com.zensavo.mod.user.data.model.mapper;

import com.zensavo.mod.user.data.model.Classification;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class ClassificationMapper {

    public static Classification transform(String classification) {
        // Null maps to null instead of to a Classification holding null.
        return classification != null ? new Classification(classification) : null;
    }

    public static RealmList<Classification> transform(List<String> classifications) {
        RealmList<Classification> realmListClassification = null;
        // A null list yields null, not an empty list; a null string inside the list adds a null
        // element.
        if (classifications != null) {
            realmListClassification = new RealmList<>();
            for (String classification : classifications) {
                realmListClassification.add(transform(classification));
            }
        }

        return realmListClassification;
    }

    public static String transform(Classification classification) {
        // Dereferences its argument; the list version below passes each element straight in.
        return classification.getValue();
    }

    public static List<String> transform(RealmList<Classification> realmListClassification) {
        List<String> classificationList = null;
        if (realmListClassification != null) {
            classificationList = new ArrayList<>();
            for (Classification classification : realmListClassification) {
                classificationList.add(transform(classification));
            }
        }

        return classificationList;
    }

}
