/*
 * Holds one BLE appliance's connection data for the rest of the BLE module: the protocol
 * describing its GATT service, the Bluetooth device it uses, its current and previous state codes,
 * a last frame string and its connection options. Subclasses give the concrete appliance, and the
 * device field is protected so they can read it directly. States are the int codes of
 * GSBleConstants.STATE; setBleState keeps the previous one, and reset returns the object to a
 * disconnected state with no device while keeping its protocol and flags.
 */
package com.zensavo.modble.beans;

import android.bluetooth.BluetoothDevice;

import com.zensavo.modble.GSBleConstants;
import com.zensavo.modble.services.GSBleProtocol;

/**
 * A BLE appliance: its GATT protocol, the device it is connected to, its state and how it
 * connects (PIN code, automatic connection and scan).
 */
public abstract class GSBleAppliance {

    protected BluetoothDevice device;

    private GSBleProtocol bleProtocol;
    /**
     * Int code of GSBleConstants.STATE; starts DISCONNECTED, as does the previous state.
     */
    private int bleState = GSBleConstants.STATE.DISCONNECTED.getValue();
    /** The state before the current one. */
    private int bleTempState = GSBleConstants.STATE.DISCONNECTED.getValue();
    private String lastFrame;
    private String pinCode;
    private boolean isAutoConnectOnScan;
    private boolean isAutoScanOnDisconnect;
    private boolean autoAcceptPairingRequest;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public GSBleProtocol getBleProtocol() {
        return bleProtocol;
    }

    public void setBleProtocol(GSBleProtocol bleProtocol) {
        this.bleProtocol = bleProtocol;
    }

    public int getBleState() {
        return bleState;
    }

    public int getBleTempState() {
        return bleTempState;
    }

    /**
     * Saves the current state as the previous one before replacing it, so setting the same state
     * twice makes both equal: READY then READY leaves getBleTempState at READY.
     */
    public void setBleState(int bleState) {
        this.bleTempState = this.bleState;
        this.bleState = bleState;
    }

    /** Ready once connected with notifications enabled. */
    public boolean isReady() {
        return bleState == GSBleConstants.STATE.READY.getValue();
    }

    public String getLastFrame() {
        return lastFrame;
    }

    public void setLastFrame(String lastFrame) {
        this.lastFrame = lastFrame;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public boolean isAutoConnectOnScan() {
        return isAutoConnectOnScan;
    }

    public void setIsAutoConnectOnScan(boolean isAutoConnectOnScan) {
        this.isAutoConnectOnScan = isAutoConnectOnScan;
    }

    public boolean isAutoScanOnDisconnect() {
        return isAutoScanOnDisconnect;
    }

    public void setIsAutoScanOnDisconnect(boolean isAutoScanOnDisconnect) {
        this.isAutoScanOnDisconnect = isAutoScanOnDisconnect;
    }

    public boolean isAutoAcceptPairingRequest() {
        return autoAcceptPairingRequest;
    }

    public void setAutoAcceptPairingRequest(boolean autoAcceptPairingRequest) {
        this.autoAcceptPairingRequest = autoAcceptPairingRequest;
    }

    /** Forgets the device, its last frame and PIN code; the protocol and the flags stay. */
    public void reset() {
        device = null;
        lastFrame = null;
        pinCode = null;
        bleState = GSBleConstants.STATE.DISCONNECTED.getValue();
        // Both DISCONNECTED, so getBleTempState no longer reports the state held before reset.
        bleTempState = bleState;
    }

    @Override
    public String toString() {
        // A null device prints as an empty address, and the state as its STATE name or UNKNOWN_
        // followed by the code.
        return getClass().getSimpleName()
                + " | device = "
                + (device == null ? "" : device.getAddress())
                + " | bleState = "
                + GSBleConstants.bleStateToString(bleState)
                + " | lastFrame = "
                + lastFrame;
    }
}
