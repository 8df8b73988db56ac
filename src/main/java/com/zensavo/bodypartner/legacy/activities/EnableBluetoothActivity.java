/*
 * Guides the user to switch on Bluetooth, and on Marshmallow or newer also location, before
 * pairing continues. onCreate builds the screen, lets intent extras override its texts, and
 * connects a GoogleApiClient whose onConnected prepares the request that enableLocationSettings
 * later checks. Toggle changes start permission requests or hardware changes, while the hardware
 * callbacks and onResume keep the toggles in sync. Once GSBleManager reports BLE ready, they hand
 * off to PINCodeActivity through closeActivityGracefully, which isClosing limits to one start per
 * instance. The footer link or an incompatible device sends the user back to where pairing
 * started.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.components.GSBleUtils;
import com.zensavo.modble.components.GSPermissionUtils;
import com.zensavo.modble.managers.GSBleManager;

import timber.log.Timber;

/**
 * An advice activity to enable Bluetooth (and Location) on the device.
 */
public class EnableBluetoothActivity extends BleActivity implements CompoundButton.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * Extra keys read in onCreate. Each one, when present and non-empty, replaces the layout's
     * default text of the header title, instruction, Bluetooth label or footer link.
     */
    public static final String TITLE_EXTRA = "Title";

    public static final String INSTRUCTION_EXTRA = "Instruction";

    public static final String BLUETOOTH_INSTRUCTION_EXTRA = "bluetooth_instruction";

    public static final String FOOTER_BUTTON_MESSAGE_EXTRA = "footer_button_message";

    private ToggleButton bluetoothButton;

    /**
     * Null unless the location block is set up; onResume and onLocationHardwareStateChanged
     * null-check it.
     */
    private ToggleButton locationButton;

    /**
     * Built only on Marshmallow or newer and null otherwise; enableLocationSettings and onDestroy
     * check for that.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Set in onConnected. Until then enableLocationSettings returns without checking any settings.
     */
    private LocationSettingsRequest locationSettingsRequest;

    /**
     * Kept so later steps can forward pairing extras to the next screen or work out where to go
     * back to.
     */
    protected Intent mReceivedIntent;

    /**
     * closeActivityGracefully can be reached from onCreate, onResume and both hardware callbacks.
     * This flag lets only the first of these start the pairing screen.
     */
    private boolean isClosing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceivedIntent = getIntent();


        // Devices that fail the BLE compliance check get no UI and go straight back to where
        // pairing started.
        if (Utils.Connectivity.isBluetoothLowEnergyCompliant()) {
            // When BLE is already ready, the pairing screen is started and finish() requested at
            // once, but the layout setup below still runs for this instance.
            if (GSBleManager.getInstance().isBleReady(BodyPartnerApp.bodyPartnerAppContext)) {
                closeActivityGracefully();
            }
            setContentView(R.layout.activity_enable_bluetooth);

            //header
            TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
            headerTitle.setTypeface(mTfBold);
            // TextUtils.isEmpty treats a missing (null) extra as empty, so the layout text is kept
            // in that case.
            if (!TextUtils.isEmpty(mReceivedIntent.getStringExtra(EnableBluetoothActivity.TITLE_EXTRA))) {
                headerTitle.setText(mReceivedIntent.getStringExtra(EnableBluetoothActivity.TITLE_EXTRA));
            }

            //middle part
            TextView instruction = (TextView) findViewById(R.id.instruction);
            instruction.setTypeface(mTfReg);
            if (!TextUtils.isEmpty(mReceivedIntent.getStringExtra(EnableBluetoothActivity.INSTRUCTION_EXTRA))) {
                instruction.setText(mReceivedIntent.getStringExtra(EnableBluetoothActivity.INSTRUCTION_EXTRA));
            }

            //bluetooth switch block
            TextView labelPowerUp = (TextView) findViewById(R.id.labelPowerUp);
            labelPowerUp.setTypeface(mTfReg);
            if (!TextUtils.isEmpty(mReceivedIntent.getStringExtra(BLUETOOTH_INSTRUCTION_EXTRA))) {
                labelPowerUp.setText(mReceivedIntent.getStringExtra(BLUETOOTH_INSTRUCTION_EXTRA));
            }

            TextView labelButton = (TextView) findViewById(R.id.labelButton);
            labelButton.setTypeface(mTfReg);
            bluetoothButton = (ToggleButton) findViewById(R.id.bluetoothToggleButton);
            bluetoothButton.setOnCheckedChangeListener(this);

            //location switch block
            if (GSBleUtils.isMarshmallowOrNewer()) {
                TextView labelLocationPowerUp = (TextView) findViewById(R.id.locationLabelPowerUp);
                labelLocationPowerUp.setTypeface(mTfReg);
                labelLocationPowerUp.setVisibility(View.VISIBLE);

                TextView labelLocationButton = (TextView) findViewById(R.id.locationLabelButton);
                labelLocationButton.setTypeface(mTfReg);
                locationButton = (ToggleButton) findViewById(R.id.locationToggleButton);
                locationButton.setOnCheckedChangeListener(this);

                findViewById(R.id.locationButtonLayout).setVisibility(View.VISIBLE);

                TextView locationDataLabel = (TextView) findViewById(R.id.locationDataLabel);
                locationDataLabel.setTypeface(mTfBold);

                TextView locationDataDetail = (TextView) findViewById(R.id.locationDataDetail);
                locationDataDetail.setTypeface(mTfReg);

                findViewById(R.id.locationDataLayout).setVisibility(View.VISIBLE);

                // Connects asynchronously. If the connection fails, onConnectionFailed does
                // nothing and locationSettingsRequest stays null.
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                googleApiClient.connect();
            }

            //footer
            TextView pairingDoItLater = (TextView) findViewById(R.id.pairingDoItLater);
            pairingDoItLater.setTypeface(mTfReg);
            pairingDoItLater.setOnClickListener(this);
            if (!TextUtils.isEmpty(mReceivedIntent.getStringExtra(FOOTER_BUTTON_MESSAGE_EXTRA))) {
                pairingDoItLater.setText(mReceivedIntent.getStringExtra(FOOTER_BUTTON_MESSAGE_EXTRA));
            }

        } else {
            goBackToPreviousActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // location permission request
        if (requestCode == GSPermissionUtils.REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults counts as denied. On grant, the flow resumes with the same
            // settings check the toggle would have started.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                enableLocationSettings();
            } else {
                // On denial only the GSPermissionUtils session restriction is reset.
                GSPermissionUtils.resetSessionRestrictionsPermission();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // setAlwaysShow offers the resolution dialog, and setNeedBle makes BLE part of the
        // settings being checked.
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        builder.setNeedBle(true);
        locationSettingsRequest = builder.build();
    }

    @Override
    public void onConnectionSuspended(int i) {
        //NOTHING TO DO
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //NOTHING TO DO
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks readiness whenever the screen comes back, e.g. after the user changed
        // Bluetooth in system settings.
        if (GSBleManager.getInstance().isBleReady(BodyPartnerApp.bodyPartnerAppContext)) {
            closeActivityGracefully();
        }
        // From Android 12 (API S), Bluetooth counts as on only when the BLE runtime permission is
        // granted as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // setChecked fires onCheckedChanged when the state actually changes, so syncing here
            // can itself call enableBluetooth or disableBluetooth.
            bluetoothButton.setChecked(Utils.Connectivity.isBleEnabledAndPermissionGranted());
        } else {
            bluetoothButton.setChecked(GSBleUtils.isBluetoothEnabled());
        }
        if (locationButton != null) {
            locationButton.setChecked(Utils.Connectivity.isLocationEnabledAndPermissionGranted());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null before Marshmallow, and it is disconnected only while connected or
        // connecting.
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also runs when code calls setChecked on either toggle, not only on user taps.
        switch (buttonView.getId()) {
            case R.id.bluetoothToggleButton:
                if (isChecked) {
                    // check if BLE permission exists otherwise request it
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On Android 12+ a missing permission leads to a permission request
                        // instead of enabling Bluetooth. onResume then syncs the toggle with the
                        // real state.
                        if (!GSPermissionUtils.isBlePermissionGranted(BodyPartnerApp.bodyPartnerAppContext)) {
                            GSPermissionUtils.forceRequestBlePermission(this);
                        } else {
                            Utils.Connectivity.enableBluetooth();
                        }
                    } else {
                        Utils.Connectivity.enableBluetooth();
                    }
                } else {
                    // Unchecking turns Bluetooth off, so the toggle drives the adapter in both
                    // directions.
                    Utils.Connectivity.disableBluetooth();
                }
                break;

            case R.id.locationToggleButton:
                if (isChecked) {
                    // check if permission exists otherwise request it
                    if (!GSPermissionUtils.isLocationPermissionGranted(BodyPartnerApp.bodyPartnerAppContext)) {
                        GSPermissionUtils.requestLocationPermission(this, false);
                    } else {
                        enableLocationSettings();
                    }
                } else {
                    // Re-enables the toggle that enableLocationSettings and onActivityResult
                    // disable once settings are satisfied. Location itself is not turned off here.
                    locationButton.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBluetoothHardwareStateChanged(final int state) {
        // force disable bluetooth if BLE permission has been revoked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !GSPermissionUtils.isBlePermissionGranted(this)) {
            bluetoothButton.setChecked(false);
            return;
        }
        // Transitional states are ignored; only final ON and OFF move the toggle.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                bluetoothButton.setChecked(false);
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                break;

            case BluetoothAdapter.STATE_ON:
                bluetoothButton.setChecked(true);
                // Bluetooth turning on may complete the prerequisites, so readiness is checked
                // before moving on to pairing.
                if (GSBleManager.getInstance().isBleReady(this)) {
                    closeActivityGracefully();
                }
                break;

            case BluetoothAdapter.STATE_TURNING_OFF:
                break;

            default:
                break;
        }
    }

    @Override
    public void onLocationHardwareStateChanged(int state) {
        // Codes not listed below leave the toggle unchanged.
        switch (state) {
            case 86000:
            case 86001:
            case 86021:
                // The location is turned off
                if (locationButton != null) {
                    locationButton.setChecked(false);
                }
                break;

            case 86010:
            case 86011:
                // The location is turned on
                if (locationButton != null) {
                    locationButton.setChecked(true);
                }
                // As with Bluetooth ON, location turning on may complete the prerequisites and
                // lead on to pairing.
                if (GSBleManager.getInstance().isBleReady(this)) {
                    closeActivityGracefully();
                }
                break;

            default:
                break;
        }
    }

    private void closeActivityGracefully() {
        // isClosing is never reset, so later triggers on this instance do nothing.
        if (!isClosing) {
            isClosing = true;
            startPairingActivity();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pairingDoItLater:
                // The footer link leaves through the same navigation used for an incompatible
                // device.
                goBackToPreviousActivity();
                break;
            default:
                break;

        }
    }

    private void enableLocationSettings() {
        // Needs both the client and the request built in onConnected. Otherwise nothing happens
        // and the toggle stays checked.
        if (googleApiClient != null && locationSettingsRequest != null) {
            SettingsClient settingsClient = LocationServices.getSettingsClient(this);
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnCompleteListener(task -> {
                try {
                    // When settings are not satisfied, getResult throws an ApiException, which the
                    // catch below handles by status code.
                    task.getResult(ApiException.class);
                    // With settings satisfied, disabling the toggle keeps it in its checked state.
                    locationButton.setEnabled(false);
                    // All location settings are satisfied.
                } catch (ApiException exception) {
                    // Status codes other than the two handled below leave the toggle as it is.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // A RESOLUTION_REQUIRED failure is cast to ResolvableApiException.
                                // The dialog's answer comes back in onActivityResult under
                                // REQUEST_CODE_CHECK_LOCATION.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // location settings resolution request
                                resolvable.startResolutionForResult(EnableBluetoothActivity.this, Constant.RequestCode.REQUEST_CODE_CHECK_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                Timber.e(e, "#enableLocationSettings: Unable to start location resolution");
                                locationButton.setChecked(false);
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied.
                            // However, we have no way to fix the settings so we won't show the dialog.
                            locationButton.setChecked(false);
                            Toast.makeText(EnableBluetoothActivity.this,
                                    R.string.pairing_location_settings_change_unavailable, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // location settings resolution result
        if (requestCode == Constant.RequestCode.REQUEST_CODE_CHECK_LOCATION) {
            // RESULT_OK disables the toggle like a direct success. Any other result, including
            // cancel, unchecks it.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    locationButton.setEnabled(false);
                    break;

                default:
                    // The user was asked to change settings, but chose not to
                    locationButton.setChecked(false);
                    break;
            }
        }
    }

    /**
     * The screen is left only through the footer link, an incompatible device or the pairing
     * hand-off.
     */
    @Override
    public void onBackPressed() {
        //Nothing here, back is disabled on this screen
    }

    protected void startPairingActivity() {
        // Forwards the pairing context. pairing_from_scale defaults to true when absent, and
        // missing string or parcelable extras are passed on as null.
        Intent nextIntent = new Intent(EnableBluetoothActivity.this, PINCodeActivity.class)
                .putExtra("pairing_from_scale", mReceivedIntent.getBooleanExtra("pairing_from_scale", true))
                .putExtra("key_expected_appliance_id", mReceivedIntent.getStringExtra("key_expected_appliance_id"))
                .putExtra("key_expected_appliance_name", mReceivedIntent.getStringExtra("key_expected_appliance_name"))
                .putExtra("key_pairing_started_from", mReceivedIntent.getStringExtra("key_pairing_started_from"))
                .putExtra("current_household", (Parcelable) mReceivedIntent.getParcelableExtra("current_household"));

        startActivity(nextIntent);
        // finish() removes this screen, so going back from PINCodeActivity does not return here.
        finish();
    }

    protected void goBackToPreviousActivity() {
        // Utils.Navigation works out the destination from the received intent.
        Intent previousIntent = Utils.Navigation.goBackFromWherePairingStarted(this, mReceivedIntent);
        startActivity(previousIntent);
        finish();
    }

    @Override
    public String getSebAnaSectionLabel() {
        // This screen returns fixed SebAna label and element type strings, unlike the null values
        // of the first-weighing pages.
        return "Pairing_Prerequisite_Device";
    }

    @Override
    public String getSebAnaElementType() {
        return "PAIRING";
    }
}
