/*
 * Decides where the app goes at launch. It reads a possible deep link from the url extra or the
 * intent data, resolves it through Firebase Dynamic Links, and creates the presenter that drives
 * startup through the SplashScreenContract.View callbacks. The presenter asks this screen to show
 * network, must-upgrade or should-upgrade dialogs, to run the legal consent step, and to open the
 * next screen, which finishes the splash. The presenter is created once, by whichever path reaches
 * initSplashScreenPresenter first; it is started on resume and stopped on pause.
 */
package com.zensavo.bodypartner.splashscreen;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.helpers.BatchHelper;
import com.zensavo.bodypartner.application.managers.BodyConfigurationManager;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.singletons.ApiWrapper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper;
import com.zensavo.moddatatracking.ui.LegalWebViewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

@SuppressWarnings({"MissingPermission", "NullableProblems"})
public class SplashScreenActivity extends BleActivity implements SplashScreenContract.View {

    // Extra key read in deepLinkNotifier; a URL passed here takes priority over the intent data.
    private static final String EXTRA_URL = "url";

    private SplashScreenContract.Presenter mPresenter;
    private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();
    private CustomDialogFragment mNetworkRequiredFragment;
    private CustomDialogFragment mUpdateFragment;

    // Registered only between onResume and onPause, so a synchronization-end broadcast refreshes
    // the user module only while this screen is in the foreground.
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPresenter.refreshUserModuleWithApplicationSettings();
        }
    };

    private DataTrackingApi mDataTrackingApi = KoinJavaComponent.get(DataTrackingApi.class);
    private DataTrackingPrefHelper mDataTrackingPrefHelper = KoinJavaComponent.get(DataTrackingPrefHelper.class);
    private ApiWrapper mApiWrapper = KoinJavaComponent.get(ApiWrapper.class);

    private Disposable disposable;

    // Tries the store app's market scheme first and, if no activity handles it, falls back to the
    // web page for the same package id; both paths go through startActivityIfVisible, which also
    // finishes this screen.
    private CustomDialogFragment.ValidateDialogFragmentListener mUpdatePopupValidateDialogFragmentListener = () -> {
        final String appPackageName = getPackageName();
        try {
            startActivityIfVisible(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivityIfVisible(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // May create the presenter right away, or leave that to the Firebase callback or to
        // onResume.
        deepLinkNotifier();

        BatchHelper.enableBatch(this, getApplicationContext(), true);
    }

    @Override
    public void onBackPressed() {
        // Empty to block the back button
    }

    /**
     * Init the presenter to go through the lifecycle of this one.
     * It may be launched by the firebase SuccessListener
     * or directly if there is no Deep link
     *
     * @return true if the uri targets the splash screen itself, false otherwise
     */
    private boolean deepLinkNotifier() {

        Uri uri = null;
        Intent intent = getIntent();

        Uri uri_1 = null;  // method 1 : uri given as the intent data
        if (intent != null) {
            uri_1 = getIntent().getData();
        }

        String url = null; // method 2 : url given as an extra
        if (getIntent() != null) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
        Uri uri_2 = null;
        if (url != null) {
            uri_2 = Uri.parse(url);
        }


        // The url extra wins over the intent data, and intent data is kept only when it is not a
        // splashscreen link and its authority differs from the app_host string; intent data whose
        // authority equals app_host therefore leaves uri null and falls through to the task-root
        // check.
        if (uri_2 != null) {
            uri = uri_2;
        } else if (uri_1 != null) {
            if (uri_1.toString().contains("splashscreen")) {
                initSplashScreenPresenter();
                return true;
            } else if (!Objects.equals(uri_1.getAuthority(), getString(R.string.app_host))) {
                // avoid to deal with some of our website links
                uri = uri_1;
            }
        }

        if (uri != null) {
            Timber.d("DEEPLINK : Safe Uri => %s", uri.toString());
            getDeepLink(uri);
        } else {
            // With no link to resolve, a splash that is not the root of its task is finished
            // without creating the presenter.
            if (isTaskRoot()) {
                initSplashScreenPresenter();
            } else {
                finish();
            }
        }

        return false;
    }

    /**
     * Use the Firebase API
     *
     * @param uri deeplink uri
     */
    private void getDeepLink(Uri uri) {
        // Resolves the link asynchronously; the listeners are bound to this activity, so they are
        // removed when it stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(uri)
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Uri deepLinkUri = null;
                    if (pendingDynamicLinkData != null) {
                        deepLinkUri = pendingDynamicLinkData.getLink();
                    }
                    Timber.d("DEEPLINK : DeepLink Uri => %s", deepLinkUri);
                    // A null result and a failure both just start the presenter without a link. If
                    // onResume has already created the presenter, initSplashScreenPresenter does
                    // nothing here, so the resolved link is set on that existing presenter and
                    // startApplication runs again.
                    if (deepLinkUri == null) {
                        initSplashScreenPresenter();
                    } else {
                        initSplashScreenPresenter();
                        mPresenter.setDeepLinkUri(deepLinkUri);
                        mPresenter.startApplication();
                    }
                })
                .addOnFailureListener(this, e -> {
                    Timber.e(e);
                    initSplashScreenPresenter();
                });
    }

    // Only the first call builds the presenter with its Koin-provided dependencies and calls
    // start; later calls do nothing.
    private void initSplashScreenPresenter() {
        if (mPresenter == null) {
            mPresenter = new SplashScreenPresenter(
                    this,
                    KoinJavaComponent.get(BodyConfigurationManager.class),
                    BodyPartnerPreferences.getInstance(),
                    mApiWrapper,
                    mDataTrackingApi,
                    new AccountRequest(),
                    mDataTrackingPrefHelper);
            mPresenter.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(LOG_TAG + " #onResume");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("key_dcp_synchronization_end"));
        // Makes sure a presenter exists before startApplication runs, even while the deep link is
        // still being resolved.
        initSplashScreenPresenter();
        mPresenter.startApplication();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseCrashlytics.getInstance().log(LOG_TAG + " #onPause");
        // Pairs with start in onResume; mPresenter is non-null here because onResume creates it
        // whenever it is missing.
        mPresenter.stop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Releases the legal-check subscription made in startCookie.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void synchronizeHtmlContent() {
        DCPSynchronization.start(SplashScreenActivity.this, DCPSynchronization.SYNCHRONIZATION_MODE.HTML_CONTENT_ONLY);
    }

    @Override
    public void showNetworkRequiredErrorDialog() {
        if (mNetworkRequiredFragment == null) {
            mNetworkRequiredFragment = CustomDialogFragment.newNetworkRequiredInstance(SplashScreenActivity.this);
        }
        // Set on every call, so dismissing the dialog makes the presenter retry startApplication.
        mNetworkRequiredFragment.setOnDismissDialogFragmentListener(() -> mPresenter.startApplication());

        // Prevent adding the fragment twice
        if (!mNetworkRequiredFragment.isVisible() && !mNetworkRequiredFragment.isAdded()) {
            mNetworkRequiredFragment.show(getSupportFragmentManager(), "blocking_network_required_popup_dialog");
            // The page-load event is sent only when the dialog is actually shown, not on repeated
            // calls while it is already up.
            Utils.Navigation.generatePageLoadEvent("COMMON", "Common_Popup_Internet_KO", mEventCollector);
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void showMustUpgradePopup() {
        // mUpdateFragment is shared with showShouldUpgradePopup and built only once, so whichever
        // popup is requested first fixes the title, message and cancel action for every later
        // call.
        if (mUpdateFragment == null) {
            mUpdateFragment = CustomDialogFragment.newInstance(SplashScreenActivity.this, CustomDialogFragment.Style.POPUP_GENERIC, getString(R.string.popup_must_upgrade_title), getString(R.string.popup_must_upgrade_message), 0);
            mUpdateFragment.setValidateDialogFragmentListener(mUpdatePopupValidateDialogFragmentListener);
            // Declining a required upgrade closes the application.
            mUpdateFragment.setCancelDialogFragmentListener(() -> Utils.Navigation.closeApplication(SplashScreenActivity.this));
            mUpdateFragment.setCancelable(false);
        }

        // Prevent adding the fragment twice
        if (!mUpdateFragment.isVisible() && !mUpdateFragment.isAdded()) {
            mUpdateFragment.show(getSupportFragmentManager(), "must_upgrade_popup_dialog");
        }
    }

    @Override
    public void showShouldUpgradePopup() {
        if (mUpdateFragment == null) {
            mUpdateFragment = CustomDialogFragment.newInstance(SplashScreenActivity.this, CustomDialogFragment.Style.POPUP_GENERIC, getString(R.string.popup_should_upgrade_title), getString(R.string.popup_should_upgrade_message), 0);
            mUpdateFragment.setValidateDialogFragmentListener(mUpdatePopupValidateDialogFragmentListener);
            // Declining an optional upgrade carries on by refreshing the user module.
            mUpdateFragment.setCancelDialogFragmentListener(() -> mPresenter.refreshUserModuleWithApplicationSettings());
            mUpdateFragment.setCancelable(false);
        }

        // Prevent adding the fragment twice
        if (!mUpdateFragment.isVisible() && !mUpdateFragment.isAdded()) {
            mUpdateFragment.show(getSupportFragmentManager(), "should_upgrade_popup_dialog");
        }

    }

    @Override
    public void startActivityIfVisible(Class<?> activityClass) {
        startActivityIfVisible(new Intent(this, activityClass));
    }

    @Override
    public void startActivityIfVisible(BodyPartnerHousehold bodyPartnerHousehold) {
        startActivityIfVisible(Utils.Navigation.getInitiationRouteState(this, bodyPartnerHousehold));
    }

    @Override
    public void startDeepLinkActivity(Uri deepLinkUri, BodyPartnerHousehold household) {
        startActivityIfVisible(Utils.Mapper.getIntentFromDeeplink(this, deepLinkUri, household));
    }

    @Override
    public void setPresenter(SplashScreenContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isActivityVisible();
    }

    @Override
    public String getSebAnaElementType() {
        return "Home_Splash";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "HOME";
    }

    // Every navigation path ends here: when the presenter holds a deep link, the link and a
    // selected-fragment extra of 5 are added to the intent, then the target starts and the splash
    // finishes so that it leaves the back stack.
    private void startActivityIfVisible(Intent intent) {
        if (mPresenter.getDeepLinkUri() != null) {
            intent.putExtra("key_light_coaching_goal_uri", mPresenter.getDeepLinkUri())
                    .putExtra("base_activity_fragment_selected", 5);
        }

        startActivity(intent);
        finish();
    }

    @Override
    public void startCookie() {
        // Skips starting a new legal check while one is still running. The result is handled on
        // the main thread: true opens the legal web view, false continues startup, and an error
        // goes through onLegalsError.
        if ((disposable == null) || (disposable.isDisposed())) {
            disposable = mPresenter.shouldShowLegalWebView()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(shouldShowLegalWebView -> {
                        if (shouldShowLegalWebView) {
                            showCookieActivity();
                        } else {
                            onLegalSuccess();
                        }
                    }, throwable -> onLegalsError());
        }
    }

    // A RESULT_OK with no data, or without EXTRA_RESULT, reads the default -1, which is not 10, so
    // it goes to onLegalsError.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_COOKIES is the request code used by showCookieActivity. Result codes
        // other than RESULT_OK are not handled here.
        if (requestCode == Constant.RequestCode.REQUEST_CODE_COOKIES) {
            if (resultCode == RESULT_OK) {
                //Validate Legals when activity closed if success or else show error and launch it again.
                if (data != null && data.getIntExtra("EXTRA_RESULT", -1) == 10) {
                    onLegalSuccess();
                } else {
                    onLegalsError();
                }
            }
        }
    }

    // Offline, a non-cancelable dialog offers only one choice, reopening the legal web view, so
    // the legal step repeats until it returns success or an error occurs while online.
    private void onLegalsError() {
        if (!Utils.Connectivity.isNetworkConnected()) {
            new AlertDialog.Builder(this, R.style.GSDialogTheme)
                    .setTitle(R.string.data_tracking_no_connectivity_alert_title)
                    .setMessage(R.string.data_tracking_no_connectivity_alert_message)
                    .setPositiveButton(R.string.data_tracking_no_connectivity_alert_button, (dialogInterface, i) -> showCookieActivity())
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // Accept the legals even on error when the network is available
            onLegalSuccess();
        }
    }

    // Hands control back to the presenter so it can choose and open the next screen.
    private void onLegalSuccess() {
        mPresenter.startNextActivity();
    }

    public void showCookieActivity() {
        Intent newIntent = new Intent(this, LegalWebViewActivity.class);
        startActivityForResult(newIntent, Constant.RequestCode.REQUEST_CODE_COOKIES);
    }
}
