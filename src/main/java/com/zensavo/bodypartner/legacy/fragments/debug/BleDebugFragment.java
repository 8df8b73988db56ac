/*
 * Debug screen for Bluetooth LE appliances. It shows detected and connected devices in two lists,
 * writes device and service events to a scrolling console with timestamps, and offers toggles for
 * Bluetooth, location and auto-connect. Tapping a detected BFA or DTM device stores the typed
 * six-character PIN on the matching appliance from ConnectedAppliancesSingleton and connects it
 * through GSBleManager; tapping a connected one disconnects it. On Marshmallow or newer, a
 * GoogleApiClient is connected so that onConnected can build the location settings request that
 * enableLocationSettings checks. Location permission and settings dialog results arrive in the
 * parent DebugFragment, which calls back into this fragment or its location toggle.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.adapters.DeviceListAdapter;
import com.zensavo.bodypartner.legacy.fragments.BleFragment;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.GSBleConstants;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.GSBleUtils;
import com.zensavo.modble.components.GSPermissionUtils;
import com.zensavo.modble.managers.AbsGSBleManager;
import com.zensavo.modble.managers.GSBleManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

public class BleDebugFragment extends BleFragment implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AbsGSBleManager.OnLocationHardwareEventListener {

    /**
     * Exact length, after trimming, that isPinCodeValid requires before a detected device can be
     * connected.
     */
    private static final int PIN_CODE_LENGTH = 6;
    private ToggleButton mBluetoothButton;
    private ToggleButton mLocationButton;

    private TextView mConsole;
    /**
     * Per-instance formatter for console timestamps, giving 24-hour time with milliseconds such as
     * 09:05:07.042.
     */
    private final SimpleDateFormat CONSOLE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.FRANCE);
    private DeviceListAdapter mDetectedDevicesAdapter;
    private DeviceListAdapter mConnectedDevicesAdapter;
    /**
     * Last BLE service state logged. Starting at -1 means the first reported state is logged, and
     * repeats of the same state are skipped.
     */
    private int mServiceState = -1;
    private EditText mPinCode;
    /**
     * Created only on Marshmallow or newer, so it stays null on older versions.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built in onConnected; until then enableLocationSettings does nothing.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Limits the READY console line to the first ready event. onDeviceRemoved clears it so the
     * next READY is logged again.
     */
    private boolean mEverBeenConnected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_ble, container, false);

        view.findViewById(R.id.btn_debug_state).setOnClickListener(this);
        view.findViewById(R.id.btn_debug_scan).setOnClickListener(this);

        // Bluetooth toggle
        TextView tvBluetoothLabel = (TextView) view.findViewById(R.id.tv_debug_bluetooth_toggle_label);
        tvBluetoothLabel.setTypeface(tfReg);

        //Bluetooth Button
        mBluetoothButton = (ToggleButton) view.findViewById(R.id.bluetoothToggleButton);
        mBluetoothButton.setOnCheckedChangeListener(this);

        // Location toggles
        if (GSBleUtils.isMarshmallowOrNewer()) {
            TextView tvLocationLabel = (TextView) view.findViewById(R.id.tv_debug_location_toggle_label);
            tvLocationLabel.setTypeface(tfReg);

            //Location Button
            mLocationButton = (ToggleButton) view.findViewById(R.id.locationToggleButton);
            mLocationButton.setOnCheckedChangeListener(this);

            //GoogleApi for location
            if (mGoogleApiClient != null) {
                // Drops any client left from an earlier creation of this view before a new one
                // replaces it.
                mGoogleApiClient.disconnect();
            }
            // The client reports to this fragment. onConnected builds the location settings
            // request; a failed connection leaves it unbuilt.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        } else {
            // Below Marshmallow the location row is hidden, and mLocationButton and
            // mGoogleApiClient stay null, hence the null checks in onResume, onDestroy and
            // onLocationHardwareStateChanged.
            view.findViewById(R.id.ll_debug_location).setVisibility(View.GONE);
        }


        //PinCode
        mPinCode = (EditText) view.findViewById(R.id.et_debug_pin_code);
        mPinCode.setTypeface(tfReg);

        //Auto Connect
        TextView tvAutoConnectLabel = (TextView) view.findViewById(R.id.tv_debug_auto_connect_label);
        tvAutoConnectLabel.setTypeface(tfReg);
        ToggleButton tbAutoConnect = (ToggleButton) view.findViewById(R.id.tb_debug_auto_connect);
        tbAutoConnect.setOnCheckedChangeListener(this);

        // Each view creation switches auto-scan-on-disconnect and auto-connect-on-scan on for both
        // appliances. After that, the auto-connect toggle sets all four flags together in
        // onCheckedChanged.
        ConnectedAppliancesSingleton.getInstance().getBFAAppliance().setIsAutoScanOnDisconnect(true);
        ConnectedAppliancesSingleton.getInstance().getBFAAppliance().setIsAutoConnectOnScan(true);
        ConnectedAppliancesSingleton.getInstance().getDTMAppliance().setIsAutoScanOnDisconnect(true);
        ConnectedAppliancesSingleton.getInstance().getDTMAppliance().setIsAutoConnectOnScan(true);

        //Console
        mConsole = (TextView) view.findViewById(R.id.tv_debug_ble_console);
        // Scrolling movement lets the console TextView scroll its own text. A tap adds a blank
        // line and a long press clears it.
        mConsole.setMovementMethod(new ScrollingMovementMethod());
        mConsole.setOnClickListener(this);
        mConsole.setOnLongClickListener(this);


        // Detected Devices
        ListView lvFragDebugDetected = (ListView) view.findViewById(R.id.lv_frag_debug_detected);
        mDetectedDevicesAdapter = new DeviceListAdapter(getActivity());
        lvFragDebugDetected.setAdapter(mDetectedDevicesAdapter);
        // A detected device is connected only when the PIN has exactly six characters after
        // trimming. Its name picks the BFA or DTM appliance, which is given the PIN before
        // GSBleManager connects it; any other name is ignored.
        lvFragDebugDetected.setOnItemClickListener((adapterView, view1, i, l) -> {
            //On detected device clicked
            if (isPinCodeValid()) {
                // On ajoute le pin code approprié
                if (mDetectedDevicesAdapter.getDevice(i).getName().equals(Constant.Ble.DEVICE_TYPE.BFA_DEVICE.getNameValue())) {
                    ConnectedAppliancesSingleton.getInstance().getBFAAppliance().setPinCode(getPinCode());
                    GSBleManager.getInstance().connect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance(), (BluetoothDevice) mDetectedDevicesAdapter.getItem(i));
                } else if (mDetectedDevicesAdapter.getDevice(i).getName().equals(Constant.Ble.DEVICE_TYPE.DTM_DEVICE.getNameValue())) {
                    ConnectedAppliancesSingleton.getInstance().getDTMAppliance().setPinCode(getPinCode());
                    GSBleManager.getInstance().connect(ConnectedAppliancesSingleton.getInstance().getDTMAppliance(), (BluetoothDevice) mDetectedDevicesAdapter.getItem(i));
                }
            } else {
                Toast.makeText(getActivity(), "Invalid PIN code", Toast.LENGTH_SHORT).show();
            }
        });

        // Connected Devices
        ListView lvFragDebugConnected = (ListView) view.findViewById(R.id.lv_frag_debug_connected);
        mConnectedDevicesAdapter = new DeviceListAdapter(getActivity());
        lvFragDebugConnected.setAdapter(mConnectedDevicesAdapter);
        // Tapping a connected device disconnects the appliance whose type name matches;
        // onDeviceDisconnected then removes it from this list.
        lvFragDebugConnected.setOnItemClickListener((adapterView, view12, i, l) -> {
            if (mConnectedDevicesAdapter.getDevice(i).getName().equals(Constant.Ble.DEVICE_TYPE.BFA_DEVICE.getNameValue())) {
                GSBleManager.getInstance().disconnect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
            } else if (mConnectedDevicesAdapter.getDevice(i).getName().equals(Constant.Ble.DEVICE_TYPE.DTM_DEVICE.getNameValue())) {
                GSBleManager.getInstance().disconnect(ConnectedAppliancesSingleton.getInstance().getDTMAppliance());
            }
        });

        return view;
    }

    @Override
    protected void onReceiveBleData(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked fires onCheckedChanged when the state actually changes. Syncing to the real
        // Bluetooth state therefore runs the same enable or disable call, which then matches the
        // current state.
        mBluetoothButton.setChecked(GSBleUtils.isBluetoothEnabled());

        if (mLocationButton != null) {
            // Checked only when location is on and permitted, and clickable only while unchecked,
            // so the user can turn location on here but not off. A change to checked also runs the
            // permission and settings path in onCheckedChanged.
            mLocationButton.setChecked(Utils.Connectivity.isLocationEnabledAndPermissionGranted());
            mLocationButton.setEnabled(!mLocationButton.isChecked());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnect the client, even one still connecting. On older versions the client was never
        // created.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_debug_state:
                GSBleManager.getInstance().refreshState();
                break;
            case R.id.btn_debug_scan:
                GSBleManager.getInstance().scan();
                break;
            case R.id.tv_debug_ble_console:
                // addLineToConsole starts each entry with a newline, so this extra newline leaves
                // a blank line before the next entry.
                mConsole.setText(mConsole.getText().toString() + "\n");
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == mConsole) {
            mConsole.setText("");
        }
        // Returning true consumes the long click, so no click follows the clear.
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.tb_debug_auto_connect:
                ConnectedAppliancesSingleton.getInstance().getBFAAppliance().setIsAutoScanOnDisconnect(isChecked);
                ConnectedAppliancesSingleton.getInstance().getBFAAppliance().setIsAutoConnectOnScan(isChecked);
                ConnectedAppliancesSingleton.getInstance().getDTMAppliance().setIsAutoScanOnDisconnect(isChecked);
                ConnectedAppliancesSingleton.getInstance().getDTMAppliance().setIsAutoConnectOnScan(isChecked);
                break;
            case R.id.bluetoothToggleButton:
                if (isChecked) {
                    Utils.Connectivity.enableBluetooth();
                } else {
                    Utils.Connectivity.disableBluetooth();
                }
                break;
            case R.id.locationToggleButton:
                if (isChecked) {
                    // Without permission, the request uses code 150;
                    // DebugFragment.onRequestPermissionsResult answers it and calls
                    // enableLocationSettings once permission is granted. With permission, the
                    // settings check runs at once.
                    if (!GSPermissionUtils.isLocationPermissionGranted(BodyPartnerApp.bodyPartnerAppContext)) {
                        // We don't have location permission, we request it
                        ActivityCompat.requestPermissions(this.getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 150);
                    } else {
                        enableLocationSettings();
                    }
                } else {
                    // Unchecking does not turn location off; it only makes the toggle clickable
                    // again after enableLocationSettings or onActivityResult disabled it.
                    mLocationButton.setEnabled(true);
                }
                break;
        }
    }


    /**
     * Appends one entry made of a newline, the time, " : " and the text. Once the text passes
     * 15000 characters, only its last 13000 are kept, so trimming happens in steps: at 15001
     * characters the first 2001 are dropped, and the console grows again until it next exceeds the
     * limit.
     */
    private void addLineToConsole(String line) {
        String date = CONSOLE_SIMPLE_DATE_FORMAT.format(new Date());
        String previousText = mConsole.getText().toString();
        int limit = 15000;
        if (previousText.length() > limit) {
            // Keep only the most recent part of the console
            previousText = previousText.substring(previousText.length() - 13000);
        }
        mConsole.setText(previousText + "\n" + date + " : " + line);
    }

    /**
     * Enable location settings and device detection.
     */
    public void enableLocationSettings() {
        // Does nothing until onConnected has built the settings request, and never runs below
        // Marshmallow, where there is no client.
        if (mGoogleApiClient != null && mLocationSettingsRequest != null) {
            Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this.getActivity()).checkLocationSettings(mLocationSettingsRequest);
            result.addOnCompleteListener(task -> {
                try {
                    // There was no error, so we disable the location settings button
                    task.getResult(ApiException.class);
                    // A checked but disabled toggle shows that location is on. onResume makes it
                    // clickable again only if location is later found off.
                    mLocationButton.setEnabled(false);
                } catch (ApiException exception) {
                    // Status codes other than the two handled below leave the toggle as it is.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // The user needs to activate the location setting.
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // The request code must match the value checked in
                                // DebugFragment.onActivityResult, which updates the toggle from
                                // the dialog result.
                                resolvable.startResolutionForResult(
                                        BleDebugFragment.this.getActivity(),
                                        Constant.RequestCode.REQUEST_CODE_CHECK_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                Timber.e(e, "#enableLocationSettings: Unable to start location resolution");
                                // If the dialog cannot be shown, the toggle is unchecked, which
                                // makes it clickable again through onCheckedChanged.
                                mLocationButton.setChecked(false);
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            //Settings can't be changed
                            mLocationButton.setChecked(false);
                            Toast.makeText(getContext(),
                                    R.string.pairing_location_settings_change_unavailable, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Check if pin code is valid
     *
     * @return true if valid
     */
    private boolean isPinCodeValid() {
        // Trims before measuring, so " 123456 " passes while "12345" and "1234567" fail.
        // getPinCode trims the same way, so the stored PIN is exactly what was checked.
        return mPinCode.getText().toString().trim().length() == PIN_CODE_LENGTH;
    }

    /**
     * Get pin code
     *
     * @return pin code as String
     */
    private String getPinCode() {
        return mPinCode.getText().toString().trim();
    }

    /**
     * Methods related to Location prompting
     * <p>
     * GooglaApiClient
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Create the LocationRequest object
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER);
        // Runs once the client connects. A low-power location request is wrapped in a settings
        // request that asks for the dialog to be always shown and for BLE to be needed, and the
        // result is stored for enableLocationSettings.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        builder.setNeedBle(true);
        mLocationSettingsRequest = builder.build();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * A failed connection leaves mLocationSettingsRequest null, so the location toggle's settings
     * check never runs.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Receiving events when hardware location settings change.
     *
     * @param state State of the hardware location setting.
     */
    @Override
    public void onLocationHardwareStateChanged(int state) {
        // Sanity check : mLocationButton must exists
        switch (state) {
            // The first three states uncheck the location toggle and the next two check it; any
            // other state is ignored. Checking it goes through onCheckedChanged, the same as a
            // user tap.
            case 86000:
            case 86001:
            case 86021:
                //Uncheck location settings button
                if (mLocationButton != null) {
                    mLocationButton.setChecked(false);
                }
                break;
            case 86010:
            case 86011:
                //Check location settings button
                if (mLocationButton != null) {
                    mLocationButton.setChecked(true);
                }
                break;
        }
    }

    /**
     * MANAGE THE RESPONSE FROM GSBLE
     */

    @Override
    public void onDeviceDetected(BluetoothDevice device, int rssi, byte[] scanRecord, UUID currentSemeioSessionUUID) {
        // Each detection adds the device to the detected list and logs its address with the signal
        // strength reported by the scan.
        mDetectedDevicesAdapter.addDevice(device);
        addLineToConsole(device.getAddress() + " : DETECTED -" + rssi + "db");
    }

    @Override
    public void onDeviceNotFound(GSBleAppliance deviceUnit) {
        if (deviceUnit.getDevice() != null) {
            addLineToConsole(deviceUnit.getDevice().getAddress() + " : NOT FOUND");
        }
    }

    @Override
    public void onDeviceConnecting(GSBleAppliance bleAppliance) {
        addLineToConsole(bleAppliance.getDevice().getAddress() + " : CONNECTING");
    }

    @Override
    public void onDeviceConnected(GSBleAppliance deviceUnit) {
        addLineToConsole(deviceUnit.getDevice().getAddress() + " : CONNECTED");
    }

    @Override
    public void onDeviceBonding(GSBleAppliance bleAppliance) {
        addLineToConsole(bleAppliance.getDevice().getAddress() + " : BONDING");
    }

    @Override
    public void onDeviceReady(GSBleAppliance deviceUnit) {
        // The READY line is written only once per mEverBeenConnected cycle, but the device moves
        // from the detected list to the connected list on every ready event.
        if (!mEverBeenConnected) {
            addLineToConsole(deviceUnit.getDevice().getAddress() + " : READY");
            mEverBeenConnected = true;
        }
        mConnectedDevicesAdapter.addDevice(deviceUnit.getDevice());
        mDetectedDevicesAdapter.removeDevice(deviceUnit.getDevice());

    }

    @Override
    public void onDeviceDisconnected(GSBleAppliance deviceUnit) {
        // Only the connected list changes here; the device appears in the detected list again when
        // a later scan reports it.
        if (deviceUnit.getDevice() != null) {
            mConnectedDevicesAdapter.removeDevice(deviceUnit.getDevice());
            addLineToConsole(deviceUnit.getDevice().getAddress() + " : DISCONNECTED");
        }
    }

    @Override
    public void onDeviceRemoved(GSBleAppliance deviceUnit) {
        mEverBeenConnected = false;
        addLineToConsole(deviceUnit.getDevice().getAddress() + " : REMOVED");
    }

    @Override
    public void onFrameReceived(GSBleAppliance deviceUnit, UUID characteristic, String value) {
        addLineToConsole(deviceUnit.getDevice().getAddress() + " : RECEIVED " + value);
    }

    @Override
    public void onBleServiceStateChanged(int newState) {
        if (mServiceState != newState) {
            mServiceState = newState;
            // GSBleConstants turns the numeric state into readable text for the log.
            addLineToConsole(" SERVICE : " + GSBleConstants.bleStateToString(newState));

        }
    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }
}
