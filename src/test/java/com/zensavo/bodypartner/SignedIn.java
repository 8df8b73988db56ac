package com.zensavo.bodypartner;

import android.content.Intent;
import android.net.Uri;

import com.zensavo.bodypartner.application.BodyPartnerStartUpService;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;

import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded account of the stand-in server signed in as the app does it: the user module signs
 * in once the app's start-up has finished, its success redirect opens Discover, which loads the profile and members, saves the local
 * account and runs the full sync before routing on with the household.
 */
public final class SignedIn {

    public static final String EMAIL = "test.user@example.com";
    public static final String PASSWORD = "Secret-123";

    private SignedIn() {
    }

    /** Signs in and returns the household the app routes on with (the main profile current). */
    public static BodyPartnerHousehold household() {
        // The app starts (lazily, in tests whose cloud comes up first) and its start-up configures the user module.
        RuntimeEnvironment.getApplication();
        Object[] status = new Object[1];
        KoinJavaComponent.get(BodyPartnerStartUpService.class).getStatus().subscribe(value -> status[0] = value);
        Await.until(() -> status[0] == BodyPartnerStartUpService.InitStatus.FINISHED);
        boolean[] signedIn = new boolean[1];
        GSUserManager.getInstance().signIn(EMAIL, PASSWORD, new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                signedIn[0] = true;
            }

            @Override
            public void onError(UserError error, int httpCode) {
                throw new AssertionError("sign-in refused: " + error + " " + httpCode);
            }
        });
        Await.until(() -> signedIn[0]);
        return routeFromRedirect().getParcelableExtra("current_household");
    }

    /** The address of the module's redirect to the app for the given path resource. */
    public static Uri redirect(int path) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return new Uri.Builder().scheme(context.getString(R.string.app_scheme))
                .authority(context.getString(R.string.app_host))
                .path(context.getString(path)).build();
    }

    /** Discover opened by the module's success redirect after a sign-in; gives the screen it routes on to. */
    public static Intent routeFromRedirect() {
        ActivityController<DiscoverActivity> discover = Robolectric.buildActivity(DiscoverActivity.class,
                new Intent(Intent.ACTION_VIEW, redirect(R.string.authentication_result_success_path))
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        Intent route = Await.until(() -> shadowOf(discover.get()).getNextStartedActivity());
        // Discover has finished itself; a device destroys it, and what it routed to is taken here.
        discover.pause().stop().destroy();
        while (shadowOf(discover.get()).getNextStartedActivity() != null) {
            // a later end of synchronization routed once more
        }
        return route;
    }

    /** The members of the account's household, as the server holds them. */
    public static List<HouseHoldMember> members() {
        List<List<HouseHoldMember>> members = new ArrayList<>();
        GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                GSUserManager.getInstance().getHouseholdApi().getMembers(profile.getHousehold().getIdentifier().getFunctionalId(),
                        new MemberDataSource.GetAllMembersCallback() {
                            @Override
                            public void onAllMembersLoaded(List<HouseHoldMember> loaded) {
                                members.add(loaded);
                            }

                            @Override
                            public void onAllMembersLoadedError(UserError error, int httpCode) {
                                throw new AssertionError("members refused: " + error + " " + httpCode);
                            }
                        });
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                throw new AssertionError("profile refused: " + error + " " + httpCode);
            }
        });
        Await.until(() -> !members.isEmpty());
        return members.get(0);
    }
}
