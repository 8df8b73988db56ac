package com.zensavo.modble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * States and error codes that the BLE module reports to its listeners.
 */
public final class GSBleConstants {

    /** Default scan duration, used by scan() and by the scan started after a disconnection. */
    public static final int DEFAULT_SCAN_DURATION_SEC = 10;

    /**
     * Appliance states (the connection states of BluetoothProfile, plus bonding and ready), scan
     * states, location states and error codes.
     */
    public enum STATE {
        DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED),
        CONNECTING(BluetoothProfile.STATE_CONNECTING),
        CONNECTED(BluetoothProfile.STATE_CONNECTED),
        READY(4),
        BONDING(BluetoothDevice.BOND_BONDING),
        SCAN_STARTED(87000),
        SCAN_STOPPED(87001),
        LOCATION_DISABLED(86000),
        LOCATION_PERMISSION_DENIED(86001),
        LOCATION_ENABLED(86010),
        ERROR_PAIRING(88300),
        ERROR_CONNECTION(88400);

        private final int mValue;

        STATE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public static String getReadableValueFromInt(int value) {
            for (STATE state : values()) {
                if (state.mValue == value) {
                    return state.name();
                }
            }
            return "UNKNOWN_" + value;
        }
    }

    private GSBleConstants() {
    }

    public static String bleStateToString(int state) {
        return STATE.getReadableValueFromInt(state);
    }
}
