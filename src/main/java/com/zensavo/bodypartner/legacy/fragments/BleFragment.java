package com.zensavo.bodypartner.legacy.fragments;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.application.receivers.ApplianceDataChangedReceiver;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.managers.AbsGSBleManager;
import com.zensavo.modble.managers.GSBleManager;

import java.util.UUID;

/**
 * A Base class for Fragments keeping track of BLE.
 *
 * @see CustomFragment
 */
public abstract class BleFragment extends CustomFragment implements AbsGSBleManager.OnBleApplianceEventListener, AbsGSBleManager.OnBleServiceEventListener {

    /**
     * Non-null exactly while a receiver is registered, so this field doubles as the "registered"
     * flag for the register and unregister methods.
     */
    protected ApplianceDataChangedReceiver mApplianceDataChangedReceiver;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Receiver and manager listeners are added on every resume and removed on every pause, so
        // BLE events reach the fragment only while it is resumed.
        registerApplianceDataChangeReceiver();
        GSBleManager.getInstance().addOnBleServiceEventListener(this);
        GSBleManager.getInstance().addOnBleApplianceEventListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mApplianceDataChangedReceiver != null) {
            unregisterApplianceDataChangeReceiver();
        }
        // These removals mirror the additions in onResume, so the manager holds no reference to a
        // paused fragment.
        GSBleManager.getInstance().removeOnBleServiceEventListener(this);
        GSBleManager.getInstance().removeOnBleApplianceEventListener(this);
    }

    /**
     * Create a new {@link ApplianceDataChangedReceiver} instance to update the fragment's UI when
     * a Bluetooth Low Energy frame has been parsed.
     */
    private void registerApplianceDataChangeReceiver() {
        // The guard keeps a second resume without a pause from registering a second receiver.
        if (mApplianceDataChangedReceiver == null) {
            mApplianceDataChangedReceiver = new ApplianceDataChangedReceiver();
            // The method reference dispatches to a subclass override, so subclasses react to
            // parsed frames by overriding onReceivedBleApplianceDataChanged.
            mApplianceDataChangedReceiver.setOnReceivedBleApplianceDataChanged(this::onReceivedBleApplianceDataChanged);

            // Only broadcasts with this exact action string reach the receiver, so the sender must
            // use the same string.
            IntentFilter intentFilter = new IntentFilter("key_intent_ble_frame_type");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mApplianceDataChangedReceiver, intentFilter);
        }
    }

    /**
     * Unregister the {@link #mApplianceDataChangedReceiver} from the {@link LocalBroadcastManager}.
     */
    public void unregisterApplianceDataChangeReceiver() {
        if (mApplianceDataChangedReceiver != null) {
            // This needs the fragment to still be attached, which holds when it is called from
            // onPause.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mApplianceDataChangedReceiver);
            // Clearing the field lets the next registerApplianceDataChangeReceiver create and
            // register a fresh receiver.
            mApplianceDataChangedReceiver = null;
        }
    }

    /**
     * Called when an BLE frame was received by the DTM and all frame objects types are updated.
     *
     * @param frameType  the {@link com.zensavo.bodypartner.legacy.utils.Constant.Ble.FRAME_TYPE} which has been updated.
     * @param deviceType the {@link com.zensavo.bodypartner.legacy.utils.Constant.Ble.DEVICE_TYPE} which has been updated.
     */
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE deviceType) {
    }

    /**
     * Called when data is received from the DTM. The content of the intent depends on the frame
     * type passed by the intent.
     *
     * @param intent the intent which contains the frame type and the data to parse.
     */
    protected abstract void onReceiveBleData(Intent intent);

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceDetected(BluetoothDevice device, int rssi, byte[] scanRecord, UUID deviceUUID) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceNotFound(GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceConnecting(GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceBonding(GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceConnected(GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceReady(GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceDisconnected(GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeviceRemoved(GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBleServiceStateChanged(int newState) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBleError(int errorCode, String errorMessage, GSBleAppliance gsBleAppliance) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFrameReceived(GSBleAppliance gsBleAppliance, UUID frameUUID, String frameName) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProgressChanged(GSBleAppliance gsBleAppliance, UUID frameUUID, int i) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestCompleted(GSBleAppliance gsBleAppliance, UUID frameUUID, long l, boolean b) {

    }
}
