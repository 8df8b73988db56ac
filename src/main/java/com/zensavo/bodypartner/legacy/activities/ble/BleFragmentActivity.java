/*
 * Abstract fragment-activity base with the same BLE wiring as the plain activity base, minus the
 * permission check and most callback actions. It loads three asset fonts, registers a local
 * broadcast receiver for appliance data changes, and while resumed listens to the GSBleManager
 * singleton for service, appliance, hardware and, on Marshmallow or newer, location events;
 * onPause removes the receiver and all listeners. Only connecting, connected, ready and
 * disconnected events update app-wide appliance state, and a device becoming ready starts a
 * BLE-only synchronization. Subclasses must implement onReceiveBleData and may override the empty
 * callbacks.
 */
package com.zensavo.bodypartner.legacy.activities.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.application.receivers.ApplianceDataChangedReceiver;
import com.zensavo.bodypartner.legacy.activities.TackedFragmentActivity;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.GSBleUtils;
import com.zensavo.modble.managers.AbsGSBleManager;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modeventcollector.GSEventCollector;

import java.util.UUID;

import org.koin.java.KoinJavaComponent;

public abstract class BleFragmentActivity extends TackedFragmentActivity
        implements AbsGSBleManager.OnBleApplianceEventListener,
        AbsGSBleManager.OnBleServiceEventListener,
        AbsGSBleManager.OnLocationHardwareEventListener,
        AbsGSBleManager.OnBleHardwareEventListener{

    /**
     * Null until onCreate loads them from assets.
     */
    protected Typeface mTfReg;
    protected Typeface mTfBold;
    protected Typeface mTfLight;
    /**
     * Non-null exactly while the receiver is registered; null is the "not registered" flag.
     */
    protected ApplianceDataChangedReceiver mApplianceDataChangedReceiver;
    /**
     * True from the end of onResume until onPause.
     */
    private boolean mActivityVisible;
    /**
     * Resolved from Koin when the activity is constructed and left for subclasses to use.
     */
    protected GSEventCollector mEventCollector = KoinJavaComponent.get(GSEventCollector.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here as well as in onResume makes broadcasts arrive between onCreate and the
        // first onResume; that first onResume then finds the field set and does nothing.
        registerApplianceDataChangeReceiver();
        mTfReg = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.otf");
        mTfBold = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");
        mTfLight = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onPause clears the receiver, this creates and registers a new one.
        registerApplianceDataChangeReceiver();
        if (GSBleUtils.isMarshmallowOrNewer()) {
            GSBleManager.getInstance().addOnLocationHardwareEventListener(this);
        }
        GSBleManager.getInstance().addOnBleServiceEventListener(this);
        GSBleManager.getInstance().addOnBleApplianceEventListener(this);
        GSBleManager.getInstance().addOnBleHardwareEventListener(this);
        mActivityVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against handing LocalBroadcastManager a null receiver.
        if (mApplianceDataChangedReceiver != null) {
            unregisterApplianceDataChangeReceiver();
        }
        // Uses the same version test as onResume, so the location listener is removed only where
        // it was added.
        if (GSBleUtils.isMarshmallowOrNewer()){
            GSBleManager.getInstance().removeOnLocationHardwareEventListener(this);
        }
        GSBleManager.getInstance().removeOnBleServiceEventListener(this);
        GSBleManager.getInstance().removeOnBleApplianceEventListener(this);
        GSBleManager.getInstance().removeOnBleHardwareEventListener(this);
        mActivityVisible = false;
    }

    public boolean isActivityVisible() {
        return mActivityVisible;
    }

    /* *************** FOR BLE ************* */
    private void registerApplianceDataChangeReceiver() {
        // The null check keeps the onCreate and onResume calls from registering two receivers.
        if (mApplianceDataChangedReceiver == null) {
            mApplianceDataChangedReceiver = new ApplianceDataChangedReceiver();
            mApplianceDataChangedReceiver.setOnReceivedBleApplianceDataChanged(this::onReceivedBleApplianceDataChanged);
            IntentFilter filter = new IntentFilter("key_intent_ble_frame_type");
            // Only local in-process broadcasts with this action reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(mApplianceDataChangedReceiver, filter);
        }
    }

    /**
     * Repeated calls are harmless: with the field already null, only the assignment runs.
     */
    public void unregisterApplianceDataChangeReceiver() {
        if (mApplianceDataChangedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mApplianceDataChangedReceiver);
        }
        mApplianceDataChangedReceiver = null;
    }

    /**
     * Every concrete subclass must implement this, though nothing in this class calls it.
     */
    protected abstract void onReceiveBleData(Intent intent);

    /**
     * Empty default that the receiver calls; subclasses override it to handle frame and device
     * types.
     */
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE dataType, Constant.Ble.DEVICE_TYPE device_type) {

    }


    /**
     * *************** Callback for BLE MANAGER ************
     */

    @Override
    public void onBleError(int error, String message, GSBleAppliance device) {
    }

    @Override
    public void onBleServiceStateChanged(int state) {
    }

    /**
     * Unlike the plain activity base, Bluetooth turning off triggers nothing here.
     */
    @Override
    public void onBluetoothHardwareStateChanged(int state) {
    }

    @Override
    public void onLocationHardwareStateChanged(int state) {
    }

    /**
     * A detected device does not start a connection in this base.
     */
    @Override
    public void onDeviceDetected(BluetoothDevice device, int rssi, byte[] advData, UUID applianceType) {
    }

    @Override
    public void onDeviceNotFound(GSBleAppliance appliance) {
    }

    @Override
    public void onDeviceConnecting(GSBleAppliance appliance) {
        // Connecting and connected events record the appliance in app-wide state through
        // BodyPartnerApp.
        BodyPartnerApp.Companion.setBleApplianceState(appliance);
    }

    @Override
    public void onDeviceConnected(GSBleAppliance appliance) {
        BodyPartnerApp.Companion.setBleApplianceState(appliance);
    }

    /**
     * Bonding and not-found events leave app-wide appliance state unchanged here.
     */
    @Override
    public void onDeviceBonding(GSBleAppliance appliance) {

    }

    @Override
    public void onDeviceReady(GSBleAppliance appliance) {
        // Only when the appliance is not already reported ready does this record it, start a
        // BLE-only synchronization and turn off connections to other appliances.
        if (!BodyPartnerApp.Companion.isBleApplianceReady(appliance)) {
            BodyPartnerApp.Companion.setBleApplianceState(appliance);
            DCPSynchronization.start(this, DCPSynchronization.SYNCHRONIZATION_MODE.BLE_ONLY);
            BodyPartnerApp.Companion.enableOtherAppliancesConnection(appliance,false);
        }
    }

    @Override
    public void onDeviceDisconnected(GSBleAppliance appliance) {
        // Records the disconnect and turns connections to other appliances back on, undoing
        // onDeviceReady.
        BodyPartnerApp.Companion.setBleApplianceState(appliance);
        BodyPartnerApp.Companion.enableOtherAppliancesConnection(appliance,true);
    }

    @Override
    public void onDeviceRemoved(GSBleAppliance appliance) {
    }

    @Override
    public void onFrameReceived(GSBleAppliance appliance, UUID charUuid, String frameValue) {
    }

    @Override
    public void onProgressChanged(GSBleAppliance appliance, UUID charUuid, int progress) {
    }

    @Override
    public void onRequestCompleted(GSBleAppliance appliance, UUID charUuid, long requestId, boolean isBondingRequest) {
    }
}
