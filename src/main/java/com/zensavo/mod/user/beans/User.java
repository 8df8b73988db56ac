/*
 * Subclasses add their own fields, and the getters return the stored objects, not copies. The
 * string fields are turned back into enums with GENDER.findByValue or MARITAL_SITUATION.valueOf.
 */
package com.zensavo.mod.user.beans;

import com.zensavo.mod.user.data.model.CoupleID;
import com.zensavo.mod.user.data.model.Preference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the DCP profile and the household members share. Gender and marital situation are set as
 * enums and kept, and read back, as their DCP values.
 */
public abstract class User implements PreferenceObject {

    /**
     * Each constant carries the one-letter code that the gender field stores.
     */
    public enum GENDER {
        MALE("M"),
        FEMALE("F"),
        UNDEFINED("U");

        private final String value;

        GENDER(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Null when no constant has this value.
         */
        public static GENDER findByValue(String value) {
            for (GENDER gender : values()) {
                if (gender.value.equals(value)) {
                    return gender;
                }
            }
            return null;
        }
    }

    public enum MARITAL_SITUATION {
        /**
         * Stored by name(), so MARRIED is kept as "MARRIED"; renaming a constant changes what is
         * written.
         */
        SINGLE, MARRIED, DIVORCED, WIDOWED, COHABITING
    }

    private CoupleID identifier;
    private String firstName;
    private String lastName;
    private String nickname;
    private Date birthdate;
    private String gender;
    private String maritalSituation;
    private String lang;
    private String email;
    private String password;
    private String address;
    private Date modificationDate;
    /**
     * Starts as an empty list, so getPreferences never returns null unless setPreferences is given
     * null.
     */
    private List<Preference> preferences = new ArrayList<>();

    public CoupleID getIdentifier() {
        return identifier;
    }

    public void setIdentifier(CoupleID identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The constant must not be null; FEMALE, for example, is stored as "F".
     */
    public void setGender(GENDER gender) {
        this.gender = gender.getValue();
    }

    public String getMaritalSituation() {
        return maritalSituation;
    }

    /**
     * Must not be null. MARITAL_SITUATION.valueOf turns the stored string back into a constant and
     * throws for a string that isn't a constant name.
     */
    public void setMaritalSituation(MARITAL_SITUATION maritalSituation) {
        this.maritalSituation = maritalSituation.name();
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public List<Preference> getPreferences() {
        return preferences;
    }

    public void setPreferences(List<Preference> preferences) {
        this.preferences = preferences;
    }
}
