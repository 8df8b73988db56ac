/*
 * Stores one household member in Realm with every field flat: the fields User and HouseHoldMember
 * carry, with the identifier split into functional id and source system. Gender and marital
 * situation are free strings with none of User's enum setters, so whatever is set is stored as is.
 * Every getter returns the stored object itself.
 */
package com.zensavo.mod.user.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * A household member as cached.
 */
public class Member extends RealmObject {

    /**
     * The functional id and source system of the member's DCP identifier, kept as two strings
     * rather than a CoupleID.
     */
    private String functionalId;
    private String sourceSystem;
    private String firstName;
    private String lastName;
    private String nickname;
    /**
     * Spelled birthDate, where User spells it birthdate.
     */
    private Date birthDate;
    /**
     * A one-letter value such as "F" reads back through User.GENDER.findByValue; any other string
     * gives null there.
     */
    private String gender;
    private String maritalSituation;
    private String lang;
    private String email;
    private String password;
    private String address;
    private Date modificationDate;
    /**
     * Unlike in User, nothing initialises this list, so it stays null until setPreferences is
     * called.
     */
    private RealmList<Preference> preferences;
    /**
     * Comes from HouseHoldMember, along with householdRole; both are free strings.
     */
    private String pnnsCategory;
    private String householdRole;

    public String getFunctionalId() {
        return functionalId;
    }

    public void setFunctionalId(String functionalId) {
        this.functionalId = functionalId;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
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

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMaritalSituation() {
        return maritalSituation;
    }

    /**
     * Takes any string; User.MARITAL_SITUATION.valueOf reads it back only when it is a constant's
     * name.
     */
    public void setMaritalSituation(String maritalSituation) {
        this.maritalSituation = maritalSituation;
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

    public RealmList<Preference> getPreferences() {
        return preferences;
    }

    /**
     * Replaces the list object itself rather than copying into it.
     */
    public void setPreferences(RealmList<Preference> preferences) {
        this.preferences = preferences;
    }

    public String getPnnsCategory() {
        return pnnsCategory;
    }

    public void setPnnsCategory(String pnnsCategory) {
        this.pnnsCategory = pnnsCategory;
    }

    public String getHouseholdRole() {
        return householdRole;
    }

    public void setHouseholdRole(String householdRole) {
        this.householdRole = householdRole;
    }
}
