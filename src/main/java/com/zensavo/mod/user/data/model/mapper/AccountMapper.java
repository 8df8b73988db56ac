/*
 * Converts account data among the SFAccount bean, the SFAccount Realm model and the Profile Realm
 * model. merge builds a Profile from an account's personal fields and then copies the identifier,
 * address, preferences, household and other listed profile-only fields from an existing profile.
 * Gender crosses between bean and model through the nested GENDER enum. That enum maps between
 * strings and User.GENDER in both directions and falls back to UNDEFINED for null or unknown
 * input.
 */
package com.zensavo.mod.user.data.model.mapper;

import com.zensavo.mod.user.beans.User;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.data.model.SFAccount;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class AccountMapper {
    public static Profile merge(SFAccount sfAccount, Profile profile) {
        // Null when sfAccount is null; in that case the profile argument is ignored and null is
        // returned.
        Profile result = ProfileMapper.transform(sfAccount);

        // With no existing profile, the result carries only the six account fields.
        if (result != null && profile != null) {
            result.setIdentifier(profile.getIdentifier());
            result.setMaritalSituation(profile.getMaritalSituation());
            result.setLang(profile.getLang());
            result.setHomePhone(profile.getHomePhone());
            result.setPassword(profile.getPassword());
            result.setAddress(profile.getAddress());
            result.setModificationDate(profile.getModificationDate());
            // Preferences and accounts are copied into new RealmLists, whereas excluded foods and
            // classifications go to the setters exactly as the getters return them.
            result.setPreferences(transformListToRealmList(profile.getPreferences()));
            result.setAccounts(transformListToRealmList(profile.getAccounts()));
            result.setHousehold(profile.getHousehold());
            result.setStaff(profile.isStaff());
            result.setExcludedFoods(profile.getExcludedFoods());
            result.setClassifications(profile.getClassifications());
            result.setMarket(profile.getMarket());
        }

        return result;
    }

    public static Profile merge(com.zensavo.mod.user.beans.SFAccount sfAccount, Profile profile) {
        // The bean is first converted to the model, which normalises its gender string, and is
        // then merged as above.
        return merge(AccountMapper.transform(sfAccount), profile);
    }

    public static SFAccount transform(com.zensavo.mod.user.beans.SFAccount sfAccount) {
        SFAccount result = null;

        if (sfAccount != null) {
            result = new SFAccount();
            result.setFirstName(sfAccount.getFirstName());
            result.setLastName(sfAccount.getLastName());
            result.setNickname(sfAccount.getNickname());
            result.setBirthDate(sfAccount.getBirthDate());
            // Example: "female" finds FEMALE, which maps to User.GENDER.FEMALE, and that
            // constant's value is stored. Null, "Female" or any unknown string finds UNDEFINED, so
            // User.GENDER.UNDEFINED's value is stored.
            result.setGender(GENDER.transform(GENDER.findByValue(sfAccount.getGender())).getValue());
            result.setEmail(sfAccount.getEmail());
        }
        return result;
    }

    public static com.zensavo.mod.user.beans.SFAccount transform(Profile profile) {
        com.zensavo.mod.user.beans.SFAccount result = null;

        if (profile != null) {
            result = new com.zensavo.mod.user.beans.SFAccount();
            result.setFirstName(profile.getFirstName());
            result.setLastName(profile.getLastName());
            result.setNickname(profile.getNickname());
            result.setBirthDate(profile.getBirthdate());
            // This is the opposite direction: the profile string is looked up in User.GENDER,
            // mapped to this enum and stored as "male", "female" or "undefined". A null lookup
            // result becomes "undefined".
            result.setGender(GENDER.transform(User.GENDER.findByValue(profile.getGender())).getValue());
            result.setEmail(profile.getEmail());
            // The profile's home phone becomes the bean's phone number; no other phone field is
            // read.
            result.setPhoneNumber(profile.getHomePhone());
        }
        return result;
    }


    public enum GENDER {
        MALE("male"),
        FEMALE("female"),
        UNDEFINED("undefined");

        private final String value;

        GENDER(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Exact, case-sensitive match on the lowercase value; no match, including null, yields
         * UNDEFINED rather than null.
         */
        public static AccountMapper.GENDER findByValue(String value) {
            for (AccountMapper.GENDER e : values())
                if (e.getValue().equals(value))
                    return e;
            return UNDEFINED;
        }


        public static AccountMapper.GENDER transform(User.GENDER gender) {

            // Null is handled before the switch, because switching on a null enum throws
            // NullPointerException.
            if(gender == null) {
                return UNDEFINED;
            } else {
                switch (gender) {
                    case MALE:
                        return MALE;
                    case FEMALE:
                        return FEMALE;
                    case UNDEFINED:
                        return UNDEFINED;
                    default:
                        return UNDEFINED;
                }
            }
        }

        public static User.GENDER transform(AccountMapper.GENDER gender) {

            if(gender == null) {
                return User.GENDER.UNDEFINED;
            } else {
                switch (gender) {
                    case MALE:
                        return User.GENDER.MALE;
                    case FEMALE:
                        return User.GENDER.FEMALE;
                    case UNDEFINED:
                        return User.GENDER.UNDEFINED;
                    default:
                        return User.GENDER.UNDEFINED;
                }
            }
        }
    }

    /**
     * Copies every element into a new RealmList, so the result is a different list object from the
     * source.
     */
    private static <T extends RealmObject> RealmList<T> transformListToRealmList(List<T> list) {
        RealmList<T> preferences = new RealmList<>();
        preferences.addAll(list);
        return preferences;
    }
}
