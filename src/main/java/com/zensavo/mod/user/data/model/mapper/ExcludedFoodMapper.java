/*
 * Converts between plain strings and ExcludedFood Realm objects, singly or as lists; ProfileMapper
 * uses the list forms for a profile's excluded foods.
 */
package com.zensavo.mod.user.data.model.mapper;

import com.zensavo.mod.user.data.model.ExcludedFood;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class ExcludedFoodMapper {

    public static ExcludedFood transform(String excludedFood) {
        return excludedFood != null ? new ExcludedFood(excludedFood) : null;
    }

    public static RealmList<ExcludedFood> transform(List<String> excludedFoods) {
        RealmList<ExcludedFood> realmListExcludedFood = null;
        // A null list stays null rather than becoming an empty list, and each null string becomes
        // a null element.
        if (excludedFoods != null) {
            realmListExcludedFood = new RealmList<>();
            for (String excludedFood : excludedFoods) {
                realmListExcludedFood.add(transform(excludedFood));
            }
        }

        return realmListExcludedFood;
    }

    public static String transform(ExcludedFood excludedFood) {
        // Dereferences its argument, so a null item throws NullPointerException.
        return excludedFood.getValue();
    }

    public static List<String> transform(RealmList<ExcludedFood> realmListExcludedFoods) {
        List<String> excludedFoodList = null;
        // Order is preserved: the nth stored item becomes the nth string.
        if (realmListExcludedFoods != null) {
            excludedFoodList = new ArrayList<>();
            for (ExcludedFood excludedFood : realmListExcludedFoods) {
                excludedFoodList.add(transform(excludedFood));
            }
        }

        return excludedFoodList;
    }

}
