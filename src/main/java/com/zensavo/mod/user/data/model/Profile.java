/*
 * Holds a user's profile as a Realm object: plain fields for identity, contact details and
 * settings, Realm lists for preferences, accounts, excluded foods and classifications, and a link
 * to a household. It implements PreferenceObject, so code that edits preferences through that
 * interface, such as PreferenceHelper, works on the list this class returns. The getters return
 * the stored fields and lists themselves, so a change made to a returned list shows in the
 * profile.
 */
package com.zensavo.mod.user.data.model;

import com.zensavo.mod.user.beans.PreferenceObject;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * The authenticated user's profile, as the app reads and edits it.
 */
public class Profile extends RealmObject implements PreferenceObject {

    /**
     * Null on a profile made by either constructor until setIdentifier is called.
     */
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
    private String homePhone;
    private String address;
    /**
     * Set only through its setter, so nothing in this class updates it when another field changes.
     */
    private Date modificationDate;
    /**
     * Starts as an empty list, so a new profile can take preferences at once. Accounts, excluded
     * foods and classifications start null and must be set before anything is added to them.
     */
    private RealmList<Preference> preferences = new RealmList<>();
    private RealmList<UserRealmString> accounts;
    private Household household;
    private boolean staff;
    private RealmList<ExcludedFood> excludedFoods;
    private RealmList<Classification> classifications;
    private String market;

    /**
     * Realm builds its objects through a public no-argument constructor, so this one must stay.
     */
    public Profile() {
    }

    /**
     * Sets only the email. Every other field keeps its default, with preferences empty and the
     * other lists null.
     */
    public Profile(String email) {
        this.email = email;
    }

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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMaritalSituation() {
        return maritalSituation;
    }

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

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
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

    /**
     * Returns the live list rather than a copy, and PreferenceHelper adds new preferences straight
     * into it.
     */
    @Override
    public RealmList<Preference> getPreferences() {
        return preferences;
    }

    public void setPreferences(RealmList<Preference> preferences) {
        this.preferences = preferences;
    }

    public RealmList<UserRealmString> getAccounts() {
        return accounts;
    }

    public void setAccounts(RealmList<UserRealmString> accounts) {
        this.accounts = accounts;
    }

    public Household getHousehold() {
        return household;
    }

    public void setHousehold(Household household) {
        this.household = household;
    }

    public boolean isStaff() {
        return staff;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }

    public RealmList<ExcludedFood> getExcludedFoods() {
        return excludedFoods;
    }

    public void setExcludedFoods(RealmList<ExcludedFood> excludedFoods) {
        this.excludedFoods = excludedFoods;
    }

    public RealmList<Classification> getClassifications() {
        return classifications;
    }

    public void setClassifications(RealmList<Classification> classifications) {
        this.classifications = classifications;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }
}
