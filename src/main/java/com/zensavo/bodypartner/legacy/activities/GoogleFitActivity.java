/*
 * Lets the current household profile turn Google Fit syncing on or off from a single toggle. It
 * keeps three records in step: the toggle's state, the profile bound in shared preferences, and
 * the googleFitActivated flag in that profile's Settings row. Turning the toggle on asks for
 * confirmation, builds one GoogleApiClient and connects with auto-resolution, so a failure may
 * show dialogs or start an OAuth resolution whose result returns through onActivityResult. Turning
 * it off sets mGoogleFitDisableInProgress and calls disableFit, reconnecting quietly first if the
 * client is not connected. Every client outcome goes through mGoogleFitCallbacks, and the visible
 * connecting layout tells the toggle listener to ignore changes made by code.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.application.managers.FabricManager;
import com.zensavo.bodypartner.event.bean.EventDataSynchronization;
import com.zensavo.bodypartner.legacy.activities.ble.BleFragmentActivity;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.GoogleFitCallback;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

import timber.log.Timber;

public class GoogleFitActivity extends BleFragmentActivity {

    /**
     * Household read from the "current_household" extra. Its current profile's functional id keys
     * both the shared-preferences binding and the Settings row, and the household is sent back
     * when leaving the screen.
     */
    private BodyPartnerHousehold mHousehold;

    /**
     * True from the moment the user unchecks the toggle until onDisabled or onConnectionFailed
     * clears it. onConnected and onDisableFailed read it to tell a connection made for a disable
     * from one made for an enable.
     */
    private boolean mGoogleFitDisableInProgress = false;
    /**
     * While true, the toggle listener ignores changes and onConnected skips the disable path. Both
     * onConnected and onConnectionFailed clear it.
     */
    private boolean mGoogleFitStatusCheckInProgress = false;

    /**
     * Set when an OAuth resolution activity is launched, so a second connection failure does not
     * launch another one. onActivityResult or a failed launch clears it.
     */
    private boolean authInProgress = false;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Set by connectGoogleFit. It is true for a user-confirmed enable and false for the quiet
     * reconnect made while disabling, so only an enable may show popups or start a resolution.
     */
    private boolean mGoogleFitAutoResolution;

    private ToggleButton googleFitToggleBtn;
    private LinearLayout connectingGoogleFitLayout;

    /**
     * Single sink for client outcomes. Each method returns early when the activity is not visible,
     * so in that case nothing is stored or shown; onDisableFailed logs before that check.
     */
    private GoogleFitCallback mGoogleFitCallbacks = new GoogleFitCallback() {
        @Override
        public void onConnected() {
            Timber.d("#onConnected");

            if (!isActivityVisible()) {
                return;
            }

            // Set into shared prefs which user is bound with Google Fit app
            BodyPartnerPreferences.getInstance().setUserIdBoundWithGoogleFit(mHousehold.getCurrentProfile().getFunctionalId());

            // The Settings row is read, changed and saved back whole, so only googleFitActivated
            // and the modification date change; the date is copied from the current profile.
            SettingsRequest mSettingsRequest = new SettingsRequest();
            Settings settings = mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());
            settings.setGoogleFitActivated(true);
            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
            mSettingsRequest.saveSettings(settings);

            // Desactivate Google Fit mode
            if (mGoogleFitDisableInProgress && !mGoogleFitStatusCheckInProgress) {
                disableGoogleFit();

            } else {
                // The toggle is set while the connecting layout is still visible, so the change
                // listener skips it. Hiding the layout first could let this setChecked reopen the
                // activation popup.
                googleFitToggleBtn.setChecked(true);
                connectingGoogleFitLayout.setVisibility(View.GONE);

                mGoogleFitStatusCheckInProgress = false;
                // A data-synchronization event is collected only for an enable, not for the
                // reconnect made during a disable.
                mEventCollector.collectEvent(new EventDataSynchronization("google_fit"));
            }

            FabricManager.INSTANCE.setIsConnectedToGoogleFit(true);
        }

        @Override
        public void onConnectionFailed() {

            if (!isActivityVisible()) {
                return;
            }

            // Clearing the disable flag here ends a disable whose quiet reconnect failed, and the
            // toggle is then shown unchecked.
            mGoogleFitDisableInProgress = false;

            Timber.d("#onConnectionFailed");
            googleFitToggleBtn.setChecked(false);
            connectingGoogleFitLayout.setVisibility(View.GONE);

            mGoogleFitStatusCheckInProgress = false;
            FabricManager.INSTANCE.setIsConnectedToGoogleFit(false);
        }

        @Override
        public void onDisabled() {

            if (!isActivityVisible()) {
                return;
            }

            mGoogleFitDisableInProgress = false;

            Timber.d("#onDisabled");

            // Reset user who is bound with Google Fit in shared prefs
            BodyPartnerPreferences.getInstance().resetUserIdBoundWithGoogleFit();

            SettingsRequest mSettingsRequest = new SettingsRequest();
            Settings settings = mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());
            settings.setGoogleFitActivated(false);
            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
            mSettingsRequest.saveSettings(settings);

            googleFitToggleBtn.setChecked(false);
            connectingGoogleFitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onDisableFailed(boolean isGoogleApiClientConnected) {
            Timber.d("#onDisableFailed - isGoogleApiClientConnected: %s", isGoogleApiClientConnected);

            if (!isActivityVisible()) {
                return;
            }

            // While the user is disabling and the client is disconnected, a reconnect without
            // auto-resolution follows, and onConnected then retries disableGoogleFit. Any other
            // failure puts the toggle back on.
            if (mGoogleFitDisableInProgress && !isGoogleApiClientConnected) {
                connectGoogleFit(false);

            } else {
                googleFitToggleBtn.setChecked(true);
                connectingGoogleFitLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_fit);

        // Get extra
        mHousehold = getIntent().getParcelableExtra("current_household");

        // Top bar
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);

        headerTitle.setTypeface(mTfBold);

        TextView btnBack = (TextView) findViewById(R.id.btn_back);

        btnBack.setTypeface(mTfLight);
        btnBack.setOnClickListener(view -> onBackPressed());

        // Content
        TextView explanation = (TextView) findViewById(R.id.explanation);
        explanation.setTypeface(mTfReg);

        TextView googleFitButtonLabel = (TextView) findViewById(R.id.google_fit_button_label);
        googleFitButtonLabel.setTypeface(mTfReg);

        googleFitToggleBtn = (ToggleButton) findViewById(R.id.google_fit_toggle_button);
        // The stored id is "-1" when no profile is bound. Unbound shows an unchecked toggle and
        // bound to this profile shows it checked. If another profile is bound, the section is
        // hidden, or the binding is cleared when that profile is not in the household.
        String userIdBoundWithGoogleFit = BodyPartnerPreferences.getInstance().getUserIdBoundWithGoogleFit();
        if (userIdBoundWithGoogleFit.equals("-1")) {
            googleFitToggleBtn.setChecked(false);
            googleFitToggleBtn.setEnabled(true);

        } else if (userIdBoundWithGoogleFit.equals(mHousehold.getCurrentProfile().getFunctionalId())) {
            googleFitToggleBtn.setChecked(true);
            googleFitToggleBtn.setEnabled(true);

        } else {
            // Check if the user bound with Google Fit linked to an another user of the household
            if(mHousehold.getProfile(userIdBoundWithGoogleFit) != null) {
                findViewById(R.id.layout_google_fit).setVisibility(View.GONE);
            } else {
                // The other user doesn't exist or has been deleted, enable the user

                // Reset Google Fit state
                BodyPartnerPreferences.getInstance().resetUserIdBoundWithGoogleFit();

                // Enable google toggle button
                googleFitToggleBtn.setChecked(false);
                googleFitToggleBtn.setEnabled(true);
            }
        }

        // The listener is attached after the initial setChecked calls, so those calls do not fire
        // it. A change acts only when the connecting layout is hidden and no status check runs.
        // Checking opens a confirmation popup, while unchecking starts a disable at once.
        googleFitToggleBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (connectingGoogleFitLayout.getVisibility() == View.GONE) {

                if (!mGoogleFitStatusCheckInProgress) {
                    if (isChecked) {
                        CustomDialogFragment googleFitPopupFragment = CustomDialogFragment.newInstance(GoogleFitActivity.this,
                                CustomDialogFragment.Style.POPUP_GENERIC,
                                getString(R.string.popup_activate_google_fit_title),
                                getString(R.string.popup_activate_google_fit_message), 0);

                        googleFitPopupFragment.setValidateDialogFragmentListener(() -> {
                            connectingGoogleFitLayout.setVisibility(View.VISIBLE);

                            // The client must exist before connectGoogleFit, which does nothing
                            // when it is null. buildFitnessClient reuses a client that already
                            // exists.
                            buildFitnessClient();
                            connectGoogleFit(true);
                        });

                        googleFitPopupFragment.setCancelDialogFragmentListener(() -> {
                            // Shown while unchecking so the listener ignores this change.
                            connectingGoogleFitLayout.setVisibility(View.VISIBLE);
                            googleFitToggleBtn.setChecked(false);
                            connectingGoogleFitLayout.setVisibility(View.GONE);
                        });

                        googleFitPopupFragment.show(getSupportFragmentManager(), "google_fit_popup_dialog");

                    } else {
                        connectingGoogleFitLayout.setVisibility(View.VISIBLE);

                        // Set before disableGoogleFit so that, if the client is not yet connected,
                        // onDisableFailed reconnects and onConnected continues the disable instead
                        // of finishing an enable.
                        mGoogleFitDisableInProgress = true;

                        buildFitnessClient();

                        disableGoogleFit();
                    }
                }
            }
        });

        connectingGoogleFitLayout = (LinearLayout) findViewById(R.id.connecting_google_fit_layout);

        ProgressBar progressGoogleFit = (ProgressBar) findViewById(R.id.progress_google_fit);
        // Tints the spinner white; SRC_IN keeps the drawable's shape and replaces only its colour.
        progressGoogleFit.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(GoogleFitActivity.this, NavigationDrawerBaseActivity.class).putExtra("current_household", mHousehold);

        // The null check is needed because a switch on a null String throws NullPointerException.
        // Only "started_from_settings" adds a fragment selection; any other value returns without
        // one.
        if (getIntent().getStringExtra("key_google_fit_bonding_started_from") != null) {
            switch (getIntent().getStringExtra("key_google_fit_bonding_started_from")) {
                case "started_from_settings":
                    intent.putExtra("base_activity_fragment_selected", 9);
                    break;
            }
        }

        startActivity(intent);

        // Finishing after starting the drawer activity removes this screen from the back stack.
        finish();
    }

    @Override
    public void onDestroy() {
        // The client is disconnected only if one was built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public String getSebAnaElementType() {
        return "google_fit";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "SYNCHRO";
    }

    @Override
    protected void onReceiveBleData(Intent intent) {

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_OAUTH is the request code passed to startResolutionForResult below.
        // authInProgress is cleared for any result, so a later failure can start a new resolution.
        if (requestCode == Constant.RequestCode.REQUEST_CODE_OAUTH) {
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                Timber.d("Request OAUTH => OK !");
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {

                    // Set into shared prefs which user is bound with Google Fit app
                    BodyPartnerPreferences.getInstance().setUserIdBoundWithGoogleFit(mHousehold.getCurrentProfile().getFunctionalId());

                    // Connecting again delivers onConnected through the client callbacks, which
                    // saves the settings and starts synchronization.
                    mGoogleApiClient.connect();
                }

            } else if (resultCode == RESULT_CANCELED) {
                Timber.d("Request OAUTH => Canceled");

                if (mGoogleFitCallbacks != null) {
                    mGoogleFitCallbacks.onConnectionFailed();
                }
            }
        }
    }

    public void buildFitnessClient() {

        // An existing client is returned as is, so repeated toggles share one client and its
        // callbacks. A new client gets the History and Config APIs and a body write scope.
        if (mGoogleApiClient != null) {
            return;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)

                .addApi(Fitness.CONFIG_API)

                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))

                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle dataBundle) {
                        Timber.d("Connected!!!");

                        // The screen callback runs before synchronization starts, so the binding
                        // and settings are saved first.
                        mGoogleFitCallbacks.onConnected();

                        DCPSynchronization.start(GoogleFitActivity.this);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // If your connection to the sensor gets lost at some point,
                        // you'll be able to determine the reason and react to it here.
                        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                            Timber.d("Connection lost.  Cause: Network Lost.");

                        } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                            Timber.d("Connection lost.  Reason: Service Disconnected");

                        }

                        // Every suspension, whatever its cause, is reported as a failed
                        // connection; the two known causes only change the log message.
                        mGoogleFitCallbacks.onConnectionFailed();
                    }
                })

                .addOnConnectionFailedListener(result -> {
                    // Without network, the popup appears only for a visible, user-started connect.
                    // Failure is reported either way and no resolution is tried.
                    if (!Utils.Connectivity.isNetworkConnected()) {
                        Timber.w("Connection failed. Because network is not available");

                        if (isActivityVisible()
                                && mGoogleFitAutoResolution) {
                            // Display error popup
                            CustomDialogFragment networkErrorPopupFragment = CustomDialogFragment.newInstance(GoogleFitActivity.this,
                                    CustomDialogFragment.Style.POPUP_INFO,
                                    getString(R.string.popup_network_error_title),
                                    getString(R.string.popup_network_error_message), 0);
                            networkErrorPopupFragment.show(getSupportFragmentManager(), "network_required_popup_dialog");
                        }

                        mGoogleFitCallbacks.onConnectionFailed();

                        return;
                    }

                    Timber.d("Connection failed. Cause: %S", result.toString());
                    if (mGoogleFitAutoResolution) {
                        // With auto-resolution, a result without a resolution shows the Play
                        // services error dialog and reports failure. With a resolution, one is
                        // started unless one is already pending; in that case nothing is reported
                        // here and the pending resolution decides the outcome.
                        if (!result.hasResolution()) {
                            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                            googleAPI.getErrorDialog(GoogleFitActivity.this, result.getErrorCode(), 12/* PLAY_SERVICES_RESOLUTION_REQUEST */).show();
                            mGoogleFitCallbacks.onConnectionFailed();

                        } else if (!authInProgress) {
                            try {
                                Timber.d("Attempting to resolve failed connection");
                                authInProgress = true;
                                // Inside the lambda, this is the activity, so the resolution
                                // result comes back to onActivityResult with REQUEST_CODE_OAUTH.
                                result.startResolutionForResult(this, Constant.RequestCode.REQUEST_CODE_OAUTH);

                            } catch (IntentSender.SendIntentException e) {
                                Timber.e(e, "Exception while starting resolution activity");
                                authInProgress = false;
                                mGoogleFitCallbacks.onConnectionFailed();
                            }
                        }

                    } else {
                        // The quiet reconnect used while disabling never prompts; it only reports
                        // failure.
                        mGoogleFitCallbacks.onConnectionFailed();
                    }
                })

                .build();
    }

    public void connectGoogleFit(boolean autoResolution) {
        // The flag is stored before connecting because the failure listener reads it when the
        // result arrives.
        this.mGoogleFitAutoResolution = autoResolution;

        // Without an earlier buildFitnessClient call this does nothing and no callback fires.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

    }

    public void disableGoogleFit() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Timber.d("Try to disable Google Fit...");
            // Status code 5010 is handled the same as success. onDisabled runs before disconnect,
            // so the binding reset, the saved settings and the unchecked toggle are all applied
            // while the client is still connected.
            Fitness.ConfigApi.disableFit(mGoogleApiClient).setResultCallback(status -> {
                if (status.isSuccess()) {
                    Timber.d("Google Fit disabled");

                    mGoogleFitCallbacks.onDisabled();
                    mGoogleApiClient.disconnect();

                } else if (status.getStatusCode() == 5010) {
                    Timber.w("Google Fit already disabled");

                    mGoogleFitCallbacks.onDisabled();
                    mGoogleApiClient.disconnect();

                } else {
                    Timber.e("Google Fit wasn't disabled: %s", status);
                    // Other failures pass the live connection state, so onDisableFailed reconnects
                    // only when the client has dropped.
                    mGoogleFitCallbacks.onDisableFailed(mGoogleApiClient.isConnected());
                }
            });

        } else {
            Timber.e("Google Fit client is null or disconnected");
            // A missing or disconnected client reports false, which onDisableFailed turns into a
            // quiet reconnect while a disable is in progress. If the client was never built, that
            // reconnect does nothing.
            mGoogleFitCallbacks.onDisableFailed(false);
        }
    }
}
