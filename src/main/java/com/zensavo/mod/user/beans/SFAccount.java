/*
 * Holds the account service's identity fields for one account: names, nickname, birth date,
 * e-mail, gender and phone number. Each field starts null and has a plain getter and setter with
 * no checks.
 */
package com.zensavo.mod.user.beans;

import java.util.Date;

/**
 * The account's identity fields as the account (RCU) service sends and takes them.
 */
public class SFAccount {

    private String firstName;
    private String lastName;
    private String nickname;
    /**
     * Spelled birthDate, while User spells the same kind of field birthdate, so the names don't
     * line up between the two types.
     */
    private Date birthDate;
    private String email;
    /**
     * A free string here, whereas User only accepts a GENDER constant and stores its one-letter
     * value.
     */
    private String gender;
    private String phoneNumber;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
