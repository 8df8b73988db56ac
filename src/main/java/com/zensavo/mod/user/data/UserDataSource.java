/*
 * Loads and updates the authenticated profile and invalidates its cache, each through a callback
 * that reports success or a UserError with an HTTP code. updateProfile answers with a profile, the
 * same way a load does.
 */
package com.zensavo.mod.user.data;

import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;

/**
 * The authenticated user's profile.
 */
public interface UserDataSource {

    interface GenericCallback {
        void onSuccess();

        void onError(UserError error, int httpCode);
    }

    interface GetProfileCallback {
        void onProfileLoaded(Profile profile);

        void onProfileLoadedError(UserError error, int httpCode);
    }

    void getAuthenticatedProfile(GetProfileCallback callback);

    void updateProfile(Profile profile, GetProfileCallback callback);

    void invalidCache(GenericCallback callback);
}
