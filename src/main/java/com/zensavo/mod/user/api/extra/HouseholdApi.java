/*
 * Wraps the DCP service's household member calls behind MemberDataSource, turning each Retrofit
 * answer into the matching callback. Listing and creating return the member collection; updating
 * and deleting report only success or failure. After a creation the caller can ask for the user
 * manager's profile cache to be cleared, so the next profile read goes to the server.
 */
package com.zensavo.mod.user.api.extra;

import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.beans.HouseHoldMemberBody;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.remote.RemoteCallback;
import com.zensavo.mod.user.data.remote.UserService;

/**
 * The members of the authenticated profile's household on the DCP.
 */
public class HouseholdApi implements MemberDataSource {

    private final UserService service;
    private final GSUserManager userManager;

    public HouseholdApi(UserService service, GSUserManager userManager) {
        this.service = service;
        this.userManager = userManager;
    }

    @Override
    public void getMembers(String householdId, GetAllMembersCallback callback) {
        // A plain read never touches the profile cache.
        service.getMembers(householdId).enqueue(membersCallback(callback, false));
    }

    @Override
    public void createMember(String householdId, HouseHoldMemberBody body, boolean invalidateCache, GetAllMembersCallback callback) {
        service.createMembers(householdId, body).enqueue(membersCallback(callback, invalidateCache));
    }

    @Override
    public void updateMember(HouseHoldMember member, MemberGenericCallback callback) {
        // The member's own functional id picks the path, so no household id is passed.
        service.updateMember(member.getIdentifier().getFunctionalId(), member).enqueue(genericCallback(callback));
    }

    @Override
    public void deleteMember(String householdId, String memberFunctionalId, MemberGenericCallback callback) {
        service.deleteMember(householdId, memberFunctionalId).enqueue(genericCallback(callback));
    }

    private RemoteCallback<HouseHoldMemberBody> membersCallback(GetAllMembersCallback callback, boolean invalidateCache) {
        return new RemoteCallback<HouseHoldMemberBody>() {
            @Override
            protected void onSuccess(int httpCode, HouseHoldMemberBody body) {
                // The cache is cleared before the callback runs, so a profile read started from
                // the callback already goes to the server; a failed call leaves the cache as it
                // is.
                if (invalidateCache) {
                    userManager.invalidateProfileCache();
                }
                callback.onAllMembersLoaded(body.getCollection());
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onAllMembersLoadedError(toUserError(error), toHttpCode(error));
            }
        };
    }

    /**
     * Takes no manager, so update and delete leave the profile cache as it is; only the HTTP
     * outcome reaches the callback.
     */
    private static RemoteCallback<Void> genericCallback(MemberGenericCallback callback) {
        return new RemoteCallback<Void>() {
            @Override
            protected void onSuccess(int httpCode, Void body) {
                callback.onSuccess();
            }

            @Override
            protected void onError(GSNetworkError error) {
                callback.onError(toUserError(error), toHttpCode(error));
            }
        };
    }
}
