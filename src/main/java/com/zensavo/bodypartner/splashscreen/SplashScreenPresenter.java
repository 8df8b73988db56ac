/*
 * Drives the splash screen's startup decisions. startApplication checks connectivity, and
 * checkUpdate then shows a must-upgrade or should-upgrade popup from the stored settings, or
 * refreshes the user module's configuration. A loaded configuration hands off to the view's
 * startCookie, while a failure logs the user out and shows the network dialog. startNextActivity
 * picks the destination from the last logged account id in preferences, loading the authenticated
 * profile and its household members asynchronously before routing to a deep link or the household.
 * Its other outcomes are DiscoverActivity and CongratulationActivity. The deep link set through
 * setDeepLinkUri is the only routing state kept between calls.
 */
package com.zensavo.bodypartner.splashscreen;

import android.net.Uri;

import com.zensavo.bodypartner.application.managers.BodyConfigurationManager;
import com.zensavo.bodypartner.application.managers.GetConfigurationCallback;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.modconfiguration.api.repository.model.sharedmodel.Configuration;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.legal.usecase.ShouldShowLegalWebViewUseCase;
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class SplashScreenPresenter implements SplashScreenContract.Presenter {

	/**
	 * Index of the main profile in the household; it stays current unless a member matches the
	 * account's last logged profile id.
	 */
	private static final int MAIN_PROFILE_INDEX = 0;

	private SplashScreenContract.View mView;

	private CompositeDisposable mDisposable = new CompositeDisposable();

	/**
	 * Koin resolves this on the first getValue, so the use case is looked up only when
	 * shouldShowLegalWebView runs.
	 */
	private Lazy<ShouldShowLegalWebViewUseCase> shouldShowLegalWebViewUseCaseImpl = KoinJavaComponent.inject(ShouldShowLegalWebViewUseCase.class);

	private BodyConfigurationManager mConfigurationManager;

	private BodyPartnerPreferences mBodyPartnerPreferences;

	private ApiWrapper            mApiWrapper;
	private DataTrackingApi       mDataTrackingApi;
	private AccountRequest        mAccountRequest;
	private DataTrackingPrefHelper mDataTrackingPrefHelper;

	/**
	 * When this is non-null and the household has members, the profile path opens this link
	 * instead of the normal screen.
	 */
	private Uri mDeepLinkUri;

	SplashScreenPresenter(SplashScreenContract.View view, BodyConfigurationManager configurationManager, BodyPartnerPreferences bodyPartnerPreferences,
						  ApiWrapper apiWrapper, DataTrackingApi dataTrackingApi, AccountRequest accountRequest,
						  DataTrackingPrefHelper dataTrackingPrefHelper) {
		mView = view;
		mView.setPresenter(this);

		mConfigurationManager = configurationManager;
		mBodyPartnerPreferences = bodyPartnerPreferences;

		this.mApiWrapper = apiWrapper;
		this.mDataTrackingApi = dataTrackingApi;
		this.mAccountRequest = accountRequest;
		this.mDataTrackingPrefHelper = dataTrackingPrefHelper;

		mDeepLinkUri = null;
	}

    @Override
    public Single<Boolean> shouldShowLegalWebView() {
        return shouldShowLegalWebViewUseCaseImpl.getValue().invoke();
    }

	@Override
	public Uri getDeepLinkUri() {
		return mDeepLinkUri;
	}

	@Override
	public void setDeepLinkUri(Uri uri) {
		mDeepLinkUri = uri;
	}

    @Override
    public void start() { }

	@Override
	public void startApplication() {
		// Without connectivity the dialog appears only while the view is active, and no update
		// check or configuration refresh runs.
		if (isNetworkAvailable()) {
			checkUpdate();
		} else {
			if (mView.isActive()) {
				mView.showNetworkRequiredErrorDialog();
			}
		}
	}

	void logoutUser() {
		// -1 is the value startNextActivity reads as no logged account.
		mBodyPartnerPreferences.setLastAccountIdLogged(-1);
		GSUserManager.getInstance().logout();
	}

    void checkUpdate() {
		if (mView.isActive()) {
			// Must-upgrade takes precedence over should-upgrade, and either popup stops the flow
			// here. The configuration refresh runs only when neither flag is set, and nothing runs
			// at all while the view is inactive.
			if (mBodyPartnerPreferences.getSettingsMustUpgrade()) {
				mView.showMustUpgradePopup();
			} else if (mBodyPartnerPreferences.getSettingsShouldUpgrade()) {
				mView.showShouldUpgradePopup();
			} else {
				refreshUserModuleWithApplicationSettings();
			}
		}
	}

	public void startNextActivity() {
		int lastOpenedAccountId = mBodyPartnerPreferences.getLastAccountIdLogged();

		// Missing local configuration, no authenticated user or no stored account id each lead to
		// a logout and fall through to DiscoverActivity.
		if (!mConfigurationManager.getConfigurationApi().hasLocalData() || !GSUserManager.getInstance().isUserAuthenticated()
				|| lastOpenedAccountId == -1) {
            logoutUser();
		} else {
			Account currentAccount = mAccountRequest.getAccount(lastOpenedAccountId);

			if (currentAccount != null) {
				// Profile ids are strings, with "-1" meaning none. For example, a last id of "-1"
				// and a first id of "42" saves "42" as the last id and goes on to load the
				// profile.
				if (currentAccount.getLastProfileIDLogged().equals("-1")) {
					// If no profile is saved as last used, check if there is a main one

					if (currentAccount.getFirstProfileSebUserID().equals("-1")) {
						if(mView.isActive())
                            mView.startActivityIfVisible(CongratulationActivity.class);
						// The early return keeps DiscoverActivity below from also starting.
						return;
					} else {
						// Store the first app profile found in DB and proceed
						currentAccount.setLastProfileIDLogged(currentAccount.getFirstProfileSebUserID());
						mAccountRequest.saveAccount(currentAccount);
					}
				}

				getBodyPartnerProfile(currentAccount);
				// Routing finishes in getBodyPartnerProfile's callbacks, so this return skips the
				// DiscoverActivity fallback.
				return;
			} else {
				// The stored id matched no account row, so it is reset before falling through to
				// DiscoverActivity.
				mBodyPartnerPreferences.setLastAccountIdLogged(-1);
			}
		}

		mView.startActivityIfVisible(DiscoverActivity.class);
	}

	private void getBodyPartnerProfile(Account currentAccount) {
		GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
			@Override
			public void onProfileLoaded(Profile profile) {
				final BodyPartnerHousehold householdMembers = new BodyPartnerHousehold();
				householdMembers.setMainProfile(new BodyPartnerProfile(profile));
				householdMembers.setCurrentProfileIndex(MAIN_PROFILE_INDEX);

				// Members are fetched by the functional id of the profile's household.
				GSUserManager.getInstance().getHouseholdApi().getMembers(profile.getHousehold().getIdentifier().getFunctionalId(), new MemberDataSource.GetAllMembersCallback() {

					@Override
					public void onAllMembersLoaded(List<HouseHoldMember> HouseHoldMemberList) {
						// Each member is appended after the main profile. When a member's
						// functional id equals the last logged profile id, its index (size - 1
						// right after adding) becomes current, so the last matching member wins.
						for (HouseHoldMember profile : HouseHoldMemberList) {
							householdMembers.addProfile(new BodyPartnerProfile(profile));

							if (profile.getIdentifier().getFunctionalId().equals(currentAccount.getLastProfileIDLogged())) {
								householdMembers.setCurrentProfileIndex(householdMembers.getSize() - 1);
							}
						}
						// The deep link is used only when at least one member loaded, and unlike
						// the normal route it is not gated on isActive.
						if(mDeepLinkUri != null && !HouseHoldMemberList.isEmpty()) {
							mView.startDeepLinkActivity(mDeepLinkUri, householdMembers);
						} else if (mView.isActive()) {
							mView.startActivityIfVisible(householdMembers);
						}
					}

					@Override
					public void onAllMembersLoadedError(UserError error, int httpCode) {
						Timber.e("Fail to get account's members: %s", error.name() + "(" + httpCode + ")");
						if (mView.isActive()) {
							mView.startActivityIfVisible(householdMembers);
						}
					}

				});
			}

			@Override
			public void onProfileLoadedError(UserError error, int httpCode) {
				Timber.e("Fail to get account's profile: %s", error.name() + "(" + httpCode + ")");
				if(mView.isActive())
					mView.startActivityIfVisible(DiscoverActivity.class);
			}
		});
	}

	@Override
	public void refreshUserModuleWithApplicationSettings() {
		mConfigurationManager.refreshUserModuleWithApplicationSettings(new GetConfigurationCallback() {
			@Override
			public void onConfigurationLoaded(Configuration configuration) {
				// A null configuration is handled exactly like a load error.
				if (configuration != null) {
					mView.startCookie();
				} else {
					logoutUser();
					handleNetworkError();
				}
			}

			@Override
			public void onConfigurationLoadedError(Throwable t) {
				logoutUser();
				handleNetworkError();
			}
		});
	}

	private void handleNetworkError() {
		if (mView.isActive()) {
			mView.showNetworkRequiredErrorDialog();
		}
	}

	boolean isNetworkAvailable() {
		return Utils.Connectivity.isNetworkConnected();
	}

	@Override
	public void stop() {
		if (mDisposable != null && !mDisposable.isDisposed())
			mDisposable.dispose();
	}
}
