/*
 * Realm model for a person's account details: names, nickname, birth date, gender and email, plus
 * the cache date and policy identifier that CacheObject requires. Every public getter and setter
 * forwards to its realmGet$/realmSet$ counterpart, and only that pair touches the fields. A Realm
 * proxy subclass that overrides the pair therefore redirects all access to stored data. Gender is
 * kept as a plain string, and AccountMapper.transform writes it as the value of a User.GENDER
 * constant.
 */
package com.zensavo.mod.user.data.model;

import com.zensavo.modcache.contract.CacheObject;

import io.realm.RealmObject;
import io.realm.com_zensavo_mod_user_data_model_SFAccountRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class SFAccount  extends RealmObject implements CacheObject,
        com_zensavo_mod_user_data_model_SFAccountRealmProxyInterface {
    private String firstName;
    private String lastName;
    private String nickname;
    private Date birthDate;
    private String gender;
    private String email;

    /**
     * These back the CacheObject accessors; this class stores them but never reads or interprets
     * them.
     */
    private Date cacheDate;
    private String cachePolicyIdentifier;

    public SFAccount() {
        // Proxy subclasses bind to their Realm context here, before any accessor can be called; a
        // plain instance skips this and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public Date getBirthDate() {
        return realmGet$birthDate();
    }

    public void setBirthDate(Date birthDate) {
        realmSet$birthDate(birthDate);
    }

    /**
     * Holds whatever string was set; nothing here limits it to a gender value.
     */
    public String getGender() {
        return realmGet$gender();
    }

    public void setGender(String gender) {
        realmSet$gender(gender);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    /**
     * The CacheObject accessors go through the same realmGet$/realmSet$ pair as the profile
     * fields, so the cache metadata is persisted alongside them.
     */
    @Override
    public Date getCacheDate() {
        return realmGet$cacheDate();
    }

    @Override
    public void setCacheDate(Date cacheDate) {
        realmSet$cacheDate(cacheDate);
    }

    @Override
    public String getCachePolicyIdentifier() {
        return realmGet$cachePolicyIdentifier();
    }

    @Override
    public void setCachePolicyIdentifier(String cachePolicyIdentifier) {
        realmSet$cachePolicyIdentifier(cachePolicyIdentifier);
    }

    /**
     * These are the field-level accessors required by the proxy interface; a managed proxy
     * overrides each one, so on a managed object these bodies are not the ones that run.
     */
    @Override
    public Date realmGet$birthDate() {
        return birthDate;
    }

    @Override
    public Date realmGet$cacheDate() {
        return cacheDate;
    }

    @Override
    public String realmGet$cachePolicyIdentifier() {
        return cachePolicyIdentifier;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public void realmSet$birthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public void realmSet$cacheDate(Date cacheDate) {
        this.cacheDate = cacheDate;
    }

    @Override
    public void realmSet$cachePolicyIdentifier(String cachePolicyIdentifier) {
        this.cachePolicyIdentifier = cachePolicyIdentifier;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }
}
