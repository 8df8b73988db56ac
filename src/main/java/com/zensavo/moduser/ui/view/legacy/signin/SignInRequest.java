/*
 * Holds the e-mail and password of the form as a Parcelable, written and read as two strings in a
 * fixed order.
 */
package com.zensavo.moduser.ui.view.legacy.signin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the sign-in form holds; kept across the screen's recreation.
 */
public class SignInRequest implements Parcelable {

    public static final Creator<SignInRequest> CREATOR = new Creator<SignInRequest>() {
        @Override
        public SignInRequest createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the first readString is the e-mail
            // and the second the password, matching writeToParcel; swapping either side swaps the
            // two fields.
            return new SignInRequest(in.readString(), in.readString());
        }

        @Override
        public SignInRequest[] newArray(int size) {
            return new SignInRequest[size];
        }
    };

    private String email;
    private String password;

    public SignInRequest(String email, String password) {
        this.email = email;
        this.password = password;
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

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
    }
}
