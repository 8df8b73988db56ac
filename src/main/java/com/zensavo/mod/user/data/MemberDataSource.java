/*
 * Reads, creates, updates and deletes a household's members, answering through callbacks. Reads
 * and creations answer with a member list, while updates and deletions answer only success or
 * failure. Failures carry a UserError and an HTTP code.
 */
package com.zensavo.mod.user.data;

import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.beans.HouseHoldMemberBody;
import com.zensavo.mod.user.data.error.UserError;

import java.util.List;

/**
 * The members of a household.
 */
public interface MemberDataSource {

    interface GetAllMembersCallback {
        void onAllMembersLoaded(List<HouseHoldMember> members);

        void onAllMembersLoadedError(UserError error, int httpCode);
    }

    interface MemberGenericCallback {
        void onSuccess();

        void onError(UserError error, int code);
    }

    void getMembers(String householdId, GetAllMembersCallback callback);

    /**
     * Answers with the members created, in the order of the body.
     */
    void createMember(String householdId, HouseHoldMemberBody body, boolean invalidateCache, GetAllMembersCallback callback);

    /**
     * Takes no household id, unlike create and delete; the member itself is passed.
     */
    void updateMember(HouseHoldMember member, MemberGenericCallback callback);

    void deleteMember(String householdId, String memberFunctionalId, MemberGenericCallback callback);
}
