/*
 * Models one household member's identity (functional id, names, nickname, birth date, gender and
 * modification date) and converts it to and from an Android Parcel. Three constructors build it
 * from the user module's Profile, DcpProfile and HouseHoldMember beans. The first two mark it as
 * the main profile and the third does not, and each reads the nickname from the
 * SIL_DEVICE_NICKNAME preference first. Gender is kept as an enum and exposed as its one-letter
 * code, and age is derived from the birth date on each call.
 */
package com.zensavo.bodypartner.legacy.dcp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensavo.mod.user.beans.DcpProfile;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.data.model.PreferenceParameter;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BodyPartnerProfile implements Parcelable {

	public enum GENDER {
		MALE("M"),
		FEMALE("F"),
		UNDEFINED("U");

		private final String mValue;

		GENDER(String value) {
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Returns the constant whose code equals the argument; any other value, including null,
		 * maps to UNDEFINED.
		 */
		public static GENDER findByValue(String value) {
			for (GENDER gender : GENDER.values()) {
				if (gender.getValue().equals(value)) {
					return gender;
				}
			}

			return GENDER.UNDEFINED;
		}
	}

	private String mFunctionalId;

	/**
	 * Has no setter, so only the constructors decide whether a profile is the main one.
	 */
	private boolean mIsMainProfile;

	private String mFirstName;
	private String mLastName;
	private String mPseudo;
	private Date mBirthDate;
	private GENDER mGender;

	private Date mModificationDate;

	public static final Creator<BodyPartnerProfile> CREATOR = new Creator<BodyPartnerProfile>() {
		@Override
		public BodyPartnerProfile createFromParcel(Parcel in) {
			return new BodyPartnerProfile(in);
		}

		@Override
		public BodyPartnerProfile[] newArray(int size) {
			return new BodyPartnerProfile[size];
		}
	};

	public BodyPartnerProfile() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. A modification date written as 0 comes back
	 * as a Date at 0 milliseconds, not as null.
	 */
	public BodyPartnerProfile(Parcel in) {
		mFunctionalId = in.readString();
		mIsMainProfile = in.readByte() != 0;
		mFirstName = in.readString();
		mLastName = in.readString();
		mPseudo = in.readString();
		mBirthDate = (Date) in.readSerializable();
		mGender = GENDER.findByValue(in.readString());
		mModificationDate = new Date(in.readLong());
	}

	public BodyPartnerProfile(Profile profile) {
		if (profile.getIdentifier() != null)
			mFunctionalId = profile.getIdentifier().getFunctionalId();
		mIsMainProfile = true;
		mFirstName = profile.getFirstName();
		mLastName = profile.getLastName();
		// The nickname comes from this user preference when it has a string value; otherwise it
		// falls back to an empty string.
		PreferenceParameter preferenceParameter = PreferenceHelper.load(profile).getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER");
		if(preferenceParameter != null && preferenceParameter.getStringValue()!=null) {
			mPseudo = preferenceParameter.getStringValue();
		} else {
			mPseudo = "";
		}
		mBirthDate = profile.getBirthdate();
		setGender(profile.getGender());
		mModificationDate = profile.getModificationDate();
	}

	public BodyPartnerProfile(DcpProfile profile) {
		if (profile.getIdentifier() != null) {
			mFunctionalId = profile.getIdentifier().getFunctionalId();
		}
		mIsMainProfile = true;
		mFirstName = profile.getFirstName();
		mLastName = profile.getLastName();

		PreferenceParameter preferenceParameter = PreferenceHelper.load(profile).getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER");
		if (preferenceParameter != null && preferenceParameter.getStringValue() != null) {
			mPseudo = preferenceParameter.getStringValue();
		} else {
			mPseudo = "";
		}
		mBirthDate = profile.getBirthdate();
		setGender(profile.getGender());
		mModificationDate = profile.getModificationDate();
	}


	public BodyPartnerProfile(HouseHoldMember member) {
		if(member.getIdentifier() != null)
			mFunctionalId = member.getIdentifier().getFunctionalId();
		mIsMainProfile = false;
		mFirstName = member.getFirstName();
		mLastName = member.getLastName();
		// Unlike the two main-profile constructors, this one falls back to the member's own
		// nickname field rather than an empty string.
		PreferenceParameter preferenceParameter = PreferenceHelper.load(member).getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER");
		if(preferenceParameter != null && preferenceParameter.getStringValue()!=null) {
			mPseudo = preferenceParameter.getStringValue();
		} else {
			mPseudo = member.getNickname();
		}
		mBirthDate = member.getBirthdate();
		setGender(member.getGender());
		mModificationDate = member.getModificationDate();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFunctionalId);
		dest.writeByte((byte) (mIsMainProfile ? 1 : 0));
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mPseudo);
		dest.writeSerializable(mBirthDate);
		// Stores the gender as its code so the Parcel constructor can map it back through
		// findByValue.
		dest.writeString(mGender.getValue());
		// A null modification date is encoded as 0 because writeLong cannot carry null.
		dest.writeLong(mModificationDate == null ? 0 : mModificationDate.getTime());
	}

	public String getFunctionalId() {
		return mFunctionalId;
	}

	public void setFunctionalId(String functionalId) {
		mFunctionalId = functionalId;
	}

	public boolean isMainProfile() {
		return mIsMainProfile;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getPseudo() {
		return mPseudo;
	}

	public void setPseudo(String pseudo) {
		mPseudo = pseudo;
	}

	public Date getBirthDate() {
		return mBirthDate;
	}

	public void setBirthDate(Date birthDate) {
		mBirthDate = birthDate;
	}

	public String getGender() {
		return mGender.getValue();
	}

	/**
	 * Unknown codes are stored as UNDEFINED rather than rejected.
	 */
	public void setGender(String gender) {
		mGender = GENDER.findByValue(gender);
	}

	public Date getModificationDate() {
		return mModificationDate;
	}

	public void setModificationDate(Date modificationDate) {
		mModificationDate = modificationDate;
	}

	/**
	 * Returns 0 when there is no birth date. Otherwise it subtracts the calendar years, adds that
	 * difference to the birth date and takes one off if that anniversary is still ahead. For
	 * someone born in June and checked in March thirty calendar years later, the difference is 30
	 * and the anniversary lies in June, so the age is 29.
	 */
	public int getAge() {
		if(mBirthDate == null) {
			return 0;
		} else {
			Calendar current = new GregorianCalendar();
			Calendar birth = new GregorianCalendar();

			birth.setTime(mBirthDate);

			int age = current.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			birth.add(Calendar.YEAR, age);
			if (current.before(birth)) {
				age--;
			}

			return age;
		}
	}

	/**
	 * A missing birth date yields age 0, so such a profile counts as a child.
	 */
	public boolean isChild() {
		return getAge() < 18;
	}
}
