/*
 * Maps the Profile Realm model to and from the SFAccount model and the DcpProfile bean.
 * transform(SFAccount) copies only the personal fields. transform(DcpProfile) and
 * transformToDcpProfile copy the full field set in opposite directions, converting excluded foods
 * and classifications through their mappers and rewrapping preferences and accounts in new
 * RealmLists. transformToDcpProfileWithoutSFParameters builds a DcpProfile with the personal
 * fields left unset.
 */
package com.zensavo.mod.user.data.model.mapper;

import com.zensavo.mod.user.beans.DcpProfile;
import com.zensavo.mod.user.beans.User;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.data.model.SFAccount;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class ProfileMapper {
    /**
     * Copies last name, first name, nickname, gender, birth date and email; every other Profile
     * field keeps its default.
     */
    public static Profile transform(SFAccount sfAccount) {
        Profile result = null;

        if (sfAccount != null) {
            result = new Profile();
            result.setLastName(sfAccount.getLastName());
            result.setFirstName(sfAccount.getFirstName());
            result.setNickname(sfAccount.getNickname());
            result.setGender(sfAccount.getGender());
            result.setBirthdate(sfAccount.getBirthDate());
            result.setEmail(sfAccount.getEmail());
        }

        return result;
    }

    public static Profile transform(DcpProfile dcpProfile) {
        Profile result = null;

        if (dcpProfile != null) {
            // The email reaches the Profile twice: through the constructor and again through
            // setEmail below.
            result = new Profile(dcpProfile.getEmail());
            result.setIdentifier(dcpProfile.getIdentifier());
            result.setFirstName(dcpProfile.getFirstName());
            result.setLastName(dcpProfile.getLastName());
            result.setNickname(dcpProfile.getNickname());
            result.setBirthdate(dcpProfile.getBirthdate());
            result.setGender(dcpProfile.getGender());
            result.setEmail(dcpProfile.getEmail());
            result.setMaritalSituation(dcpProfile.getMaritalSituation());
            result.setLang(dcpProfile.getLang());
            result.setPassword(dcpProfile.getPassword());
            result.setAddress(dcpProfile.getAddress());
            result.setModificationDate(dcpProfile.getModificationDate());
            // A null preferences or accounts list becomes an empty RealmList, never null.
            result.setPreferences(transformListToRealmList(dcpProfile.getPreferences()));
            result.setAccounts(transformListToRealmList(dcpProfile.getAccounts()));
            result.setHousehold(dcpProfile.getHousehold());
            result.setStaff(dcpProfile.isStaff());
            // Excluded foods and classifications arrive as strings and become Realm objects; a
            // null list stays null.
            result.setExcludedFoods(ExcludedFoodMapper.transform(dcpProfile.getExcludedFoods()));
            result.setClassifications(ClassificationMapper.transform(dcpProfile.getClassifications()));
            result.setMarket(dcpProfile.getMarket());
        }

        return result;
    }

    public static DcpProfile transformToDcpProfile(Profile profile) {
        DcpProfile dcpProfile = null;

        if (profile != null) {
            dcpProfile = new DcpProfile();
            dcpProfile.setIdentifier(profile.getIdentifier());
            dcpProfile.setFirstName(profile.getFirstName());
            dcpProfile.setLastName(profile.getLastName());
            dcpProfile.setNickname(profile.getNickname());
            dcpProfile.setBirthdate(profile.getBirthdate());
            // Gender goes from the stored string to a User.GENDER; if the lookup returns null, the
            // bean's gender is not set.
            User.GENDER gender = User.GENDER.findByValue(profile.getGender());
            if (gender != null) {
                dcpProfile.setGender(gender);
            }
            dcpProfile.setEmail(profile.getEmail());

            if (profile.getMaritalSituation() != null) {
                // Enum.valueOf accepts only an exact constant name, so a stored value in any other
                // form throws IllegalArgumentException.
                dcpProfile.setMaritalSituation(User.MARITAL_SITUATION.valueOf(profile.getMaritalSituation()));
            }

            dcpProfile.setLang(profile.getLang());
            dcpProfile.setPassword(profile.getPassword());
            dcpProfile.setAddress(profile.getAddress());
            dcpProfile.setModificationDate(profile.getModificationDate());
            dcpProfile.setPreferences(transformListToRealmList(profile.getPreferences()));
            dcpProfile.setAccounts(transformListToRealmList(profile.getAccounts()));
            dcpProfile.setHousehold(profile.getHousehold());
            dcpProfile.setIsStaff(profile.isStaff());
            // The reverse conversions turn the Realm objects back into strings and keep null lists
            // null.
            dcpProfile.setExcludedFoods(ExcludedFoodMapper.transform(profile.getExcludedFoods()));
            dcpProfile.setClassifications(ClassificationMapper.transform(profile.getClassifications()));
            dcpProfile.setMarket(profile.getMarket());
        }
        // Null only when the profile argument is null.
        return dcpProfile;
    }

    /**
     * Leaves out first and last name, nickname, birth date, gender, email, language and
     * modification date. The identifier, marital situation, password, address, collections,
     * household, staff flag and market are copied as in transformToDcpProfile.
     */
    public static DcpProfile transformToDcpProfileWithoutSFParameters(Profile profile) {
        DcpProfile dcpProfile = null;
        if (profile != null) {
            dcpProfile = new DcpProfile();
            dcpProfile.setIdentifier(profile.getIdentifier());

            if (profile.getMaritalSituation() != null) {
                dcpProfile.setMaritalSituation(User.MARITAL_SITUATION.valueOf(profile.getMaritalSituation()));
            }

            dcpProfile.setPassword(profile.getPassword());
            dcpProfile.setAddress(profile.getAddress());
            dcpProfile.setPreferences(transformListToRealmList(profile.getPreferences()));
            dcpProfile.setAccounts(transformListToRealmList(profile.getAccounts()));
            dcpProfile.setHousehold(profile.getHousehold());
            dcpProfile.setIsStaff(profile.isStaff());
            dcpProfile.setExcludedFoods(ExcludedFoodMapper.transform(profile.getExcludedFoods()));
            dcpProfile.setClassifications(ClassificationMapper.transform(profile.getClassifications()));
            dcpProfile.setMarket(profile.getMarket());
        }
        return dcpProfile;
    }

    /**
     * Treats a null list as empty, so preferences and accounts passed through here are never null
     * on the result; the elements are added in their original order.
     */
    private static <T extends RealmObject> RealmList<T> transformListToRealmList(List<T> list) {
        RealmList<T> preferences = new RealmList<>();
        if (list != null) {
            preferences.addAll(list);
        }
        return preferences;
    }
}
