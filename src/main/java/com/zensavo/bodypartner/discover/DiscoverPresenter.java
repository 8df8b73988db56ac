/*
 * Makes the Discover screen's decisions while the view only renders: it fills the pager adapter,
 * requests the account-deleted popup, and builds a BodyPartnerHousehold from the authenticated
 * profile and its household members for the view's goNext. It also opens sign-in once network and
 * configuration are available, and applies the double-press rule for quitting. Results arrive
 * through callbacks from GSUserManager and BodyConfigurationManager, and each path that shows an
 * error hides the progress bar first.
 */
package com.zensavo.bodypartner.discover;

import com.zensavo.bodypartner.application.managers.BodyConfigurationManager;
import com.zensavo.bodypartner.application.managers.GetConfigurationCallback;
import com.zensavo.bodypartner.discover.pagerfragments.DiscoverPagerFragment;
import com.zensavo.bodypartner.discover.pagerfragments.DiscoverYoutubeFragment;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration;

import java.util.List;

import timber.log.Timber;

public class DiscoverPresenter implements DiscoverContract.Presenter {

    private DiscoverContract.View mView;
    private GSUserManager mUserManager;
    private BodyConfigurationManager mConfigurationManager;
    /**
     * Time of the last press that showed the quit toast, in System.currentTimeMillis units; 0
     * until the first such press.
     */
    long lastPressTime = 0;

    DiscoverPresenter(DiscoverContract.View view, GSUserManager gsUserManager, BodyConfigurationManager bodyConfigurationManager) {
        mView = view;
        // Registers itself on the view before the managers are stored, so the view holds a
        // presenter as soon as this constructor returns.
        mView.setPresenter(this);
        mUserManager = gsUserManager;
        mConfigurationManager = bodyConfigurationManager;
    }

    /**
     * Empty; start(boolean) calls it before its own popup check.
     */
    @Override
    public void start() {
    }

    @Override
    public void start(boolean showAccountDeletedPopup) {
        start();

        if (showAccountDeletedPopup) {
            mView.showAccountDeletedPopup();
        }
    }

    @Override
    public void initPagerAdapter(AdvicesAdapter adapter, DiscoverYoutubeFragment youtubeFragment, DiscoverPagerFragment fragment1, DiscoverPagerFragment fragment2, DiscoverPagerFragment fragment3) {
        // Insertion order sets pager positions 0 to 3, which the view relies on for analytics and
        // back handling.
        adapter.addFragment(youtubeFragment);
        adapter.addFragment(fragment1);
        adapter.addFragment(fragment2);
        adapter.addFragment(fragment3);

        mView.addPagerAdapter(adapter);
    }

    @Override
    public void loadLoggedProfile() {
        mView.setAuthenticationProgressBarVisibility(true);
        // The progress bar is shown before two chained asynchronous calls. Only the error
        // callbacks hide it; on success it stays visible while the view continues in goNext.
        mUserManager.getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                // The members request uses the household functional id of the profile just loaded.
                mUserManager.getHouseholdApi()
                        .getMembers(profile.getHousehold().getIdentifier().getFunctionalId(), new MemberDataSource.GetAllMembersCallback() {
                            @Override
                            public void onAllMembersLoaded(List<HouseHoldMember> members) {
                                BodyPartnerHousehold household = new BodyPartnerHousehold();
                                // Main account
                                household.addProfile(new BodyPartnerProfile(profile));
                                // Profiles
                                for (HouseHoldMember member : members) {
                                    household.addProfile(new BodyPartnerProfile(member));
                                }
                                // Index 0 is the authenticated account's own profile, because it
                                // was added before the members.
                                household.setCurrentProfileIndex(0);
                                mView.goNext(household);
                            }

                            @Override
                            public void onAllMembersLoadedError(UserError userDataSourceError, int httpCode) {
                                mView.setAuthenticationProgressBarVisibility(false);
                                mView.showAuthenticationErrorPopup(userDataSourceError, httpCode);
                            }
                        });
            }

            @Override
            public void onProfileLoadedError(UserError userDataSourceError, int httpCode) {
                mView.setAuthenticationProgressBarVisibility(false);
                mView.showAuthenticationErrorPopup(userDataSourceError, httpCode);
            }
        });
    }

    @Override
    public void displayLoginSubscriptionScreen() {
        Timber.d("XYZ - displayLoginSubscriptionScreen() called");
        if (isNetworkAvailable()) {
            mView.setAuthenticationProgressBarVisibility(true);
            // The direct path needs both local configuration and an active view. If local data
            // exists but the view is inactive, the code still refreshes, and the callback checks
            // isActive again.
            if (mConfigurationManager.getConfigurationApi().hasLocalData() && mView.isActive()) {
                mView.displayLoginSubscriptionScreen();
            } else {
                mConfigurationManager.refreshUserModuleWithApplicationSettings(new GetConfigurationCallback() {
                    @Override
                    public void onConfigurationLoaded(Configuration configuration) {
                        if (mView.isActive()) {
                            mView.displayLoginSubscriptionScreen();
                        }
                    }

                    @Override
                    public void onConfigurationLoadedError(Throwable throwable) {
                        if (mView.isActive()) {
                            mView.setAuthenticationProgressBarVisibility(false);
                            // Configuration failures are reported as a generic error with httpCode
                            // 0, since there is no HTTP status.
                            mView.showAuthenticationErrorPopup(UserError.GENERIC_ERROR, 0);
                        }
                    }
                });
            }
        } else {
            // With no network and an inactive view, nothing is shown, and the progress bar is left
            // as it was.
            if (mView.isActive()) {
                mView.setAuthenticationProgressBarVisibility(false);
                mView.showNetworkRequiredErrorDialogFragment();
            }
        }
    }

    @Override
    public void closeApplicationOnBackPressed() {


        long nowPressTime = System.currentTimeMillis();
        // Two presses within TOAST_QUIT_APP_DURATION close the app. Example: a press at 10,000 ms
        // shows the toast and stores 10,000. A press at 11,500 (1,500 apart) closes. A press at
        // 12,500 instead (2,500 apart) shows the toast again and restarts the window; exactly
        // 2,000 apart closes.
        if ((nowPressTime - lastPressTime) > Constant.Global.TOAST_QUIT_APP_DURATION) {
            mView.showApplicationCloseToast();
            lastPressTime = nowPressTime;
        } else {
            mView.closeApplication();
        }
    }

    /**
     * A package-private, non-final wrapper, so all network checks in this presenter go through one
     * overridable method.
     */
    boolean isNetworkAvailable() {
        return Utils.Connectivity.isNetworkConnected();
    }
}
