/*
 * Runs the first screen: a four-page swipeable intro and a log-in button, with DiscoverPresenter
 * making the decisions through the DiscoverContract callbacks. The log-in button starts a
 * content-only synchronization tagged with LOGIN_REQUEST_CODE. A local broadcast receiver,
 * registered only between onResume and onPause, handles the end of synchronization: an
 * authenticated user with profiles is routed onward, while an unauthenticated end carrying that
 * tag opens the sign-in screen. When the activity is reopened by the authentication success link,
 * the presenter loads the logged profile and household, and goNext records the account and starts
 * another synchronization. The progress bar and log-in button are always toggled as a pair.
 */
package com.zensavo.bodypartner.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager;
import com.zensavo.bodypartner.discover.pagerfragments.DiscoverPagerFragment;
import com.zensavo.bodypartner.discover.pagerfragments.DiscoverYoutubeFragment;
import com.zensavo.bodypartner.legacy.activities.ble.BleFragmentActivity;
import com.zensavo.bodypartner.legacy.adapters.AdvicesAdapter;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moduser.ui.navigation.UserNavigator;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * mEventCollector, mTfReg and mTfLight are used below without being declared here, so they come
 * from the BleFragmentActivity superclass.
 */
public class DiscoverActivity extends BleFragmentActivity implements DiscoverContract.View {

    // Request code used for the login synchronization
    private static final int LOGIN_REQUEST_CODE = 10;

    /**
     * Null until the DiscoverPresenter constructor calls setPresenter during onCreate, so every
     * use of it must come after that construction.
     */
    private DiscoverContract.Presenter mPresenter;// Contract for the presenter associated and its view.

    /**
     * Resolved from Koin when the field is initialised and handed to the presenter in onCreate.
     */
    private BodyConfigurationManager mConfigurationManager = KoinJavaComponent.get(BodyConfigurationManager.class);

    private ViewPager mViewPager;
    /**
     * Kept so onBackPressed can ask whether the page-0 video is in fullscreen.
     */
    private DiscoverYoutubeFragment mYoutubeFragment;
    private Button mBtnLogIn;
    /**
     * Visible while authentication or synchronization is running;
     * setAuthenticationProgressBarVisibility always hides mBtnLogIn when it shows this bar, and
     * the reverse.
     */
    private ProgressBar mAuthenticationProgressBar;

    // Intent receivers
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Handles the key_dcp_synchronization_end broadcast. When authenticated, the
            // key_dcp_profile_list extra is turned into a household. When not authenticated, only
            // an end tagged with LOGIN_REQUEST_CODE leads to the login screen.
            if (GSUserManager.getInstance().isUserAuthenticated()) {

                ArrayList<BodyPartnerProfile> bodyPartnerProfileArrayList = intent.getParcelableArrayListExtra("key_dcp_profile_list");
                BodyPartnerHousehold bodyPartnerHousehold = new BodyPartnerHousehold();
                for (BodyPartnerProfile bodyPartnerProfile : bodyPartnerProfileArrayList) {
                    bodyPartnerHousehold.addProfile(bodyPartnerProfile);
                }

                // Hidden before the size check, so an empty household leaves this screen usable
                // with the log-in button shown again.
                setAuthenticationProgressBarVisibility(false);

                if (bodyPartnerHousehold.getSize() > 0) {
                    Intent routeIntent = Utils.Navigation.getInitiationRouteState(DiscoverActivity.this, bodyPartnerHousehold);
                    // NEW_TASK together with CLEAR_TASK leaves the routed screen alone in a fresh
                    // task, so back navigation cannot return here; finish() also ends this
                    // instance.
                    routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(routeIntent);
                    finish();
                }
            } else {
                if (intent != null) {
                    // Falls back to 0 when the extra is absent, and 0 never matches
                    // LOGIN_REQUEST_CODE (10), so untagged ends are ignored.
                    int requestCode = intent.getIntExtra("key_request_code", 0);
                    if (requestCode == LOGIN_REQUEST_CODE) {
                        mPresenter.displayLoginSubscriptionScreen();
                    }
                }

            }
        }
    };
    /**
     * These three dialogs are created on first need and then reused for later calls.
     */
    private CustomDialogFragment mAuthenticationErrorDialogFragment;
    private CustomDialogFragment mAccountDeletedDialogFragment;
    private CustomDialogFragment mNetworkRequiredErrorDialogFragment;
    /**
     * Lazy, so the navigator is only resolved at the first getValue() in
     * displayLoginSubscriptionScreen. The tracking API on the next line is resolved when the field
     * is initialised.
     */
    private Lazy<UserNavigator> mUserNavigator = KoinJavaComponent.inject(UserNavigator.class);
    private DataTrackingApi mDataTrackingApi = KoinJavaComponent.get(DataTrackingApi.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor calls setPresenter(this), so mPresenter holds this instance even though
        // the result is discarded. This must run before initPagerAdapter below.
        new DiscoverPresenter(this, GSUserManager.getInstance(), mConfigurationManager);

        // Reset the synchronization process
        DCPSynchronization.resetActualSync();

        setContentView(R.layout.activity_discover);

        // Get XML components
        TextView title = (TextView) findViewById(R.id.title);
        mBtnLogIn = (Button) findViewById(R.id.discover_btn_subscribe);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The offscreen limit of 3 set next, with four pages, keeps every page alive from any
        // position, including the video page.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAuthenticationProgressBar = (ProgressBar) findViewById(R.id.discover_pb_authentication_loader);

        // Init ViewPager
        mViewPager.setOffscreenPageLimit(3);

        // Add pages for ViewPager
        mYoutubeFragment = DiscoverYoutubeFragment.newInstance(R.drawable.discover_video, R.string.discover_page_0_title, R.string.discover_page_0_text, BodyPartnerPreferences.getInstance().getYoutubeVideoIdDiscover());
        DiscoverPagerFragment imageFragment1 = DiscoverPagerFragment.newInstance(R.drawable.discover_analysis, R.string.discover_page_1_title, R.string.discover_page_1_text);
        DiscoverPagerFragment imageFragment2 = DiscoverPagerFragment.newInstance(R.drawable.discover_measure, R.string.discover_page_2_title, R.string.discover_page_2_text);
        DiscoverPagerFragment imageFragment3 = DiscoverPagerFragment.newInstance(R.drawable.discover_achieve, R.string.discover_page_3_title, R.string.discover_page_3_text);

        // The presenter adds the fragments in argument order, which fixes positions 0 to 3 (video,
        // analysis, measure, achieve). It then hands the adapter back through addPagerAdapter.
        mPresenter.initPagerAdapter(new AdvicesAdapter(getSupportFragmentManager()), mYoutubeFragment, imageFragment1, imageFragment2, imageFragment3);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // The position follows that adapter order, so each of the four pages sends its own
                // page-load event; any other value is only logged.
                switch (position) {

                    case 0:
                        Utils.Navigation.generatePageLoadEvent("HOME", "Home_Slideshow_1_Discover", mEventCollector);
                        break;

                    case 1:
                        Utils.Navigation.generatePageLoadEvent("HOME", "Home_Slideshow_2_Weighing", mEventCollector);
                        break;

                    case 2:
                        Utils.Navigation.generatePageLoadEvent("HOME", "Home_Slideshow_3_Silhouette", mEventCollector);
                        break;

                    case 3:
                        Utils.Navigation.generatePageLoadEvent("HOME", "Home_Slideshow_4_Goal", mEventCollector);
                        break;

                    default:
                        Timber.w("#onPageSelected: unexpected position %s", position);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Init pager
        circlePageIndicator.setViewPager(mViewPager);

        // Typeface
        title.setTypeface(mTfReg);
        mBtnLogIn.setTypeface(mTfLight);
    }

    /**
     * BLE data delivered by the base activity is deliberately ignored on this screen.
     */
    @Override
    protected void onReceiveBleData(Intent intent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log("DiscoverActivity #onResume");

        // Paired with unregisterReceiver in onPause, so synchronization-end broadcasts sent while
        // the screen is paused are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("key_dcp_synchronization_end"));

        // Checked on every resume against the same launch intent; the popup itself guards against
        // being shown twice at once.
        mPresenter.start(getIntent().hasExtra("start_after_delete_account"));

        // Load the logged profile when the activity is opened by a successful authentication redirect
        Intent intent = getIntent();
        // Builds the expected success link from the scheme, host and path resources.
        Uri baseUri = new Uri.Builder()
                .scheme(getString(R.string.app_scheme))
                .authority(getString(R.string.app_host))
                .path(getString(R.string.authentication_result_success_path))
                .build();

        if (intent.getData() != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getData().toString().startsWith(baseUri.toString()) && GSUserManager.getInstance().isUserAuthenticated()) {
            mPresenter.loadLoggedProfile();
        } else {
            setAuthenticationProgressBarVisibility(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FirebaseCrashlytics.getInstance().log("DiscoverActivity #onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public String getSebAnaSectionLabel() {
        // Fixed analytics labels for the screen; the element type matches the event of page 0.
        return "HOME";
    }

    @Override
    public String getSebAnaElementType() {
        return "Home_Slideshow_1_Discover";
    }

    @Override
    public void showAccountDeletedPopup() {
        if (mAccountDeletedDialogFragment == null) {
            mAccountDeletedDialogFragment = CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO,
                    getString(R.string.discover_popup_delete_account_successfully_title),
                    getString(R.string.discover_popup_delete_account_successfully_message), 0);
        }

        // Shown only while the screen is visible and the dialog is not already showing, so
        // repeated calls do not stack popups.
        if (isActive() && !mAccountDeletedDialogFragment.isVisible()) {
            mAccountDeletedDialogFragment.show(getSupportFragmentManager(), "account_deleted_popup_dialog");
        }
    }

    @Override
    public void showApplicationCloseToast() {
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.quit_app_confirmation), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAuthenticationErrorPopup(UserError userError, int httpCode) {
        if (mAuthenticationErrorDialogFragment == null) {
            mAuthenticationErrorDialogFragment = Utils.Popup.buildErrorPopup(this, userError, httpCode);
        }

        // Also checks isAdded, because DialogFragment.show on a fragment that is already added
        // throws IllegalStateException; this covers a show still pending before it becomes
        // visible.
        if (isActive() && !mAuthenticationErrorDialogFragment.isVisible() && !mAuthenticationErrorDialogFragment.isAdded()) {
            mAuthenticationErrorDialogFragment.show(getSupportFragmentManager(), "connection_error_popup_dialog");
        }
    }

    @Override
    public void closeApplication() {
        Utils.Navigation.closeApplication(this);
    }

    @Override
    public void addPagerAdapter(PagerAdapter pagerAdapter) {
        mViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void displayLoginSubscriptionScreen() {
        // Opens sign-in through the navigator, passing this screen's network-error dialog as a
        // callback.
        mUserNavigator.getValue().startRcuSignInActivity(this, false, getResources().getString(R.string.login_title_header), this::showNetworkRequiredErrorDialogFragment);
    }

    @Override
    public void showNetworkRequiredErrorDialogFragment() {
        if (mNetworkRequiredErrorDialogFragment == null) {
            mNetworkRequiredErrorDialogFragment = CustomDialogFragment.newInstance(this,
                    CustomDialogFragment.Style.POPUP_INFO,
                    getString(R.string.popup_network_error_title),
                    getString(R.string.popup_network_error_message), 0);
        }

        if (isActive() && !mNetworkRequiredErrorDialogFragment.isVisible()) {
            mNetworkRequiredErrorDialogFragment.show(getSupportFragmentManager(), "network_required_popup_dialog");
        }
    }

    @Override
    public void goNext(BodyPartnerHousehold user) {

        // The account is keyed by the main profile's functional id. A new account gets that id as
        // both its first and last logged profile. An existing account whose last logged id is "-1"
        // is reset to its first profile; any other existing account is left as is.
        AccountRequest accountRequest = new AccountRequest();
        Account account = accountRequest.getAccount(user.getMainProfile().getFunctionalId());
        if (account == null) {
            account = new Account();
            account.setFirstProfileSebUserID(user.getMainProfile().getFunctionalId());
            account.setLastProfileIDLogged(user.getMainProfile().getFunctionalId());

            accountRequest.saveAccount(account);
        } else {
            if (account.getLastProfileIDLogged().equals("-1")) {
                account.setLastProfileIDLogged(account.getFirstProfileSebUserID());
                accountRequest.saveAccount(account);
            }
        }

        // Stores the id of the account picked or created just above as the last logged account.
        BodyPartnerPreferences.getInstance().setLastAccountIdLogged(account.getId());

        // Tells tracking that the user is connected, with the current profile's id and the account
        // id from the user manager.
        mDataTrackingApi.getConfigService().onUserConnectionChanged(
                true,
                user.getCurrentProfile().getFunctionalId(),
                GSUserManager.getInstance().getRcuApi().getAccountId()
        );

        // Synchronization is started only after the account and preferences above are written.
        DCPSynchronization.start(this);
    }

    @Override
    public void setAuthenticationProgressBarVisibility(boolean isVisible) {
        // true shows the bar and makes the button INVISIBLE, which keeps its layout space; false
        // makes the bar GONE and the button VISIBLE.
        int success = (isVisible) ? View.VISIBLE : View.GONE;
        mAuthenticationProgressBar.setVisibility(success);
        mBtnLogIn.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setPresenter(DiscoverContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before touching the UI from asynchronous callbacks.
        return isActivityVisible();
    }

    @Override
    public void onBackPressed() {
        //If the video is full screen we stop, else we start the mPresenter onBackPressed method.
        if (mViewPager.getCurrentItem() != 0 || !mYoutubeFragment.isVideoInFullscreen()) {
            // On pages 1 to 3 every back press goes to the presenter. On page 0 it does so only
            // when the video is not fullscreen. In the remaining case nothing is done here, and
            // super.onBackPressed is not called.
            mPresenter.closeApplicationOnBackPressed();
        }
    }

    /**
     * Only the log-in button id is handled; any other view does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.discover_btn_subscribe) {
            if (GSUserManager.getInstance().isUserAuthenticated()) {
                // An existing session is logged out first, so the login flow starts from an
                // unauthenticated state.
                Utils.User.logOutUser();
            }

            DCPSynchronization.resetActualSync();
            setAuthenticationProgressBarVisibility(true);
            // The request code is what the receiver compares with key_request_code to decide
            // whether to open the login screen.
            DCPSynchronization.start(this, DCPSynchronization.SYNCHRONIZATION_MODE.HTML_CONTENT_ONLY, LOGIN_REQUEST_CODE);
        }
    }
}
