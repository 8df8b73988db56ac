/*
 * Converts household members between the HouseHoldMember bean and the Member Realm model, singly
 * and as lists wrapped in a MemberList. The bean carries its identity as a CoupleID of source
 * system and functional id, which the model stores as two separate fields. Gender and marital
 * situation are strings in the model but enum values in the bean. They are looked up when going to
 * the bean and handed straight to the model setters when going the other way.
 */
package com.zensavo.mod.user.data.model.mapper;

import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.beans.User;
import com.zensavo.mod.user.data.model.CoupleID;
import com.zensavo.mod.user.data.model.Member;
import com.zensavo.mod.user.data.model.MemberList;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class MemberMapper {

    /**
     * Throws on any instantiation; the class is used only through its static methods.
     */
    MemberMapper() {
        throw new IllegalStateException("Utility class");
    }

    @Nullable
    public static HouseHoldMember transform(@Nullable Member member) {
        HouseHoldMember result = null;
        if (member != null) {
            result = new HouseHoldMember();
            // Builds a new CoupleID from the two stored identity fields, even when both are null.
            result.setIdentifier(new CoupleID(member.getSourceSystem(), member.getFunctionalId()));
            result.setFirstName(member.getFirstName());
            result.setLastName(member.getLastName());
            result.setNickname(member.getNickname());
            result.setBirthdate(member.getBirthDate());

            User.GENDER gender = User.GENDER.findByValue(member.getGender());
            // When the lookup gives null, the bean keeps whatever gender it starts with.
            if (gender != null) {
                result.setGender(gender);
            }

            if (member.getMaritalSituation() != null) {
                // Enum.valueOf needs an exact constant name, case included; any other non-null
                // string throws IllegalArgumentException.
                result.setMaritalSituation(User.MARITAL_SITUATION.valueOf(member.getMaritalSituation()));
            }

            result.setLang(member.getLang());
            result.setEmail(member.getEmail());
            result.setPassword(member.getPassword());
            result.setAddress(member.getAddress());
            result.setModificationDate(member.getModificationDate());
            result.setPreferences(member.getPreferences());
            result.setPnnsCategory(member.getPnnsCategory());
            result.setHouseholdRole(member.getHouseholdRole());
        }
        return result;
    }

    @Nullable
    public static Member transform(@Nullable HouseHoldMember householdMember) {
        Member result = null;
        if (householdMember != null) {
            result = new Member();
            // Without an identifier, the functional id and source system are left unset on the new
            // Member.
            if (householdMember.getIdentifier() != null) {
                result.setFunctionalId(householdMember.getIdentifier().getFunctionalId());
                result.setSourceSystem(householdMember.getIdentifier().getSourceSystem());
            }

            result.setFirstName(householdMember.getFirstName());
            result.setLastName(householdMember.getLastName());
            result.setNickname(householdMember.getNickname());
            result.setBirthDate(householdMember.getBirthdate());

            result.setGender(householdMember.getGender());

            result.setMaritalSituation(householdMember.getMaritalSituation());

            result.setLang(householdMember.getLang());
            result.setEmail(householdMember.getEmail());
            result.setPassword(householdMember.getPassword());
            result.setAddress(householdMember.getAddress());
            result.setModificationDate(householdMember.getModificationDate());
            // Preferences are copied into a new RealmList; the remaining fields are assigned as
            // read.
            result.setPreferences(transformListToRealmList(householdMember.getPreferences()));
            result.setPnnsCategory(householdMember.getPnnsCategory());
            result.setHouseholdRole(householdMember.getHouseholdRole());
        }
        return result;

    }

    /**
     * Always returns a MemberList; with a null input, its members are never set.
     */
    public static MemberList transform(@Nullable List<HouseHoldMember> householdMembers) {
        MemberList memberList = new MemberList();
        if (householdMembers != null) {
            List<Member> tmp = new ArrayList<>();
            for (HouseHoldMember householdMember : householdMembers) {
                tmp.add(MemberMapper.transform(householdMember));
            }
            // Members are converted into a temporary ArrayList first and then copied into a
            // RealmList in the same order.
            memberList.setMembers(transformListToRealmList(tmp));
        }
        return memberList;
    }

    public static List<HouseHoldMember> transform(@Nullable MemberList memberList) {
        // Always returns a list, which is empty when memberList is null.
        List<HouseHoldMember> result = new ArrayList<>();
        if (memberList != null) {
            for (Member member : memberList.getMembers()) {
                result.add(MemberMapper.transform(member));
            }
        }

        return result;
    }

    private static <T extends RealmObject> RealmList<T> transformListToRealmList(List<T> list) {
        RealmList<T> realmList= new RealmList<>();
        realmList.addAll(list);
        return realmList;
    }
}
