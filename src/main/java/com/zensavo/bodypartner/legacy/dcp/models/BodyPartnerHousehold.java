/*
 * Keeps a household as an ordered list of profiles plus the index of the selected one, and lets
 * Android pass it between components as a Parcelable. Position 0 is reserved for the main profile.
 * setMainProfile writes that slot, and setMembers keeps it while replacing everything after it, so
 * the main profile is expected to be in place before members are set. The selected index is
 * clamped to the list bounds whenever it is set or read, which keeps it within the list after the
 * list shrinks.
 */
package com.zensavo.bodypartner.legacy.dcp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BodyPartnerHousehold implements Parcelable {



	// ======================================================================
	// Fields
	// ======================================================================

	private List<BodyPartnerProfile> mHouseholdMembers;
	private int mCurrentProfileIndex;

	/** Creator available for Parcelable implementation. */
	public static final Parcelable.Creator<BodyPartnerHousehold> CREATOR = new Parcelable.Creator<BodyPartnerHousehold>() {
		@Override
		public BodyPartnerHousehold createFromParcel(Parcel in) {
			return new BodyPartnerHousehold(in);
		}

		@Override
		public BodyPartnerHousehold[] newArray(int size) {
			return new BodyPartnerHousehold[size];
		}
	};

	// ======================================================================
	// Constructors
	// ======================================================================

	public BodyPartnerHousehold() {
		mHouseholdMembers = new ArrayList<>();
		mCurrentProfileIndex = 0;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one side without the
	 * other breaks the restored household.
	 */
	private BodyPartnerHousehold(Parcel in) {
		mHouseholdMembers = in.createTypedArrayList(BodyPartnerProfile.CREATOR);
		mCurrentProfileIndex = in.readInt();
	}

	// ======================================================================
	// Getters & Setters
	// ======================================================================

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mHouseholdMembers);
		dest.writeInt(mCurrentProfileIndex);
	}

	public List<BodyPartnerProfile> getHouseholdMembers() {
		return mHouseholdMembers;
	}

	/**
	 * Adds the profile when the list is empty, otherwise overwrites slot 0 so the other members
	 * keep their positions.
	 */
	public void setMainProfile(BodyPartnerProfile mainProfile) {
		if (mHouseholdMembers.isEmpty()) {
			mHouseholdMembers.add(mainProfile);
		} else {
			mHouseholdMembers.set(0, mainProfile);
		}
	}

	/**
	 * Truncates the list to its first element, then inserts the new members from index 1. With
	 * main profile M and members A and B, a call with C gives M, C.
	 */
	public void setMembers(List<BodyPartnerProfile> members) {
		if (mHouseholdMembers.size() > 1) {
			mHouseholdMembers.subList(1, mHouseholdMembers.size()).clear();
		}
		mHouseholdMembers.addAll(1, members);
	}

	public void addProfile(BodyPartnerProfile bodyPartnerProfile) {
		mHouseholdMembers.add(bodyPartnerProfile);
	}

	public int getCurrentProfileIndex() {
		// Clamps and stores the result back into the field. With three members, a stored 5 becomes
		// 2 and -4 becomes 0.
		mCurrentProfileIndex = Math.min(Math.max(0, mCurrentProfileIndex), mHouseholdMembers.size() - 1);
		return mCurrentProfileIndex;
	}

	public void setCurrentProfileIndex(int currentProfileIndex) {
		this.mCurrentProfileIndex = Math.min(Math.max(0, currentProfileIndex), mHouseholdMembers.size() - 1);
	}

	public BodyPartnerProfile getCurrentProfile() {
		return mHouseholdMembers.get(getCurrentProfileIndex());
	}

	public BodyPartnerProfile getMainProfile() {
		return mHouseholdMembers.get(0);
	}

	/**
	 * Returns the first profile whose functional id equals the argument, skipping profiles without
	 * an id, or null when none match.
	 */
	public BodyPartnerProfile getProfile(String mainProfileFunctionalId) {
		for (BodyPartnerProfile profile : mHouseholdMembers) {
			if (profile.getFunctionalId() != null && profile.getFunctionalId().equals(mainProfileFunctionalId)) {
				return profile;
			}
		}

		return null;
	}

	/**
	 * Replaces the selected entry in place, using the clamped index from getCurrentProfileIndex.
	 */
	public void updateCurrentProfile(BodyPartnerProfile newCurrentProfile) {
		mHouseholdMembers.set(getCurrentProfileIndex(), newCurrentProfile);
	}

	public int getSize() {
		return mHouseholdMembers.size();
	}
}
