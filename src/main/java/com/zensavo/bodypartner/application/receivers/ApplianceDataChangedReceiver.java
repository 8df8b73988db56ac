package com.zensavo.bodypartner.application.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensavo.bodypartner.legacy.utils.Constant;

/**
 * A broadcast receiver for broadcasts telling that new appliance data was received.
 */

public class ApplianceDataChangedReceiver extends BroadcastReceiver {

    /**
     * The OnReceivedBleApplianceDataChanged listener
     */
    private OnReceivedBleApplianceDataChanged mOnReceivedBleApplianceDataChanged;

    /**
     * The OnReceivedBleApplianceDataChanged listener
     */
    public interface OnReceivedBleApplianceDataChanged {
        /**
         * Callback when new appliance data is received
         *
         * @param frameType  The FRAME_TYPE
         * @param deviceType The DEVICE_TYPE
         */
        void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE deviceType);
    }

    /**
     * Sets Interface definition for a callback to be invoked when appliance data is received from the BLE service.
     *
     * @param onReceivedBleApplianceDataChanged the listener to notify
     */
    public void setOnReceivedBleApplianceDataChanged(OnReceivedBleApplianceDataChanged onReceivedBleApplianceDataChanged) {
        // Replaces any previous listener, since only one is held; passing null stops
        // notifications.
        this.mOnReceivedBleApplianceDataChanged = onReceivedBleApplianceDataChanged;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Both extras must be present; a broadcast with only one of them is ignored, so the
        // listener never gets a partial pair.
        if (intent.hasExtra("key_intent_ble_frame_type") && intent.hasExtra("key_intent_ble_device_type")) {
            Constant.Ble.FRAME_TYPE frameType = (Constant.Ble.FRAME_TYPE) intent.getSerializableExtra("key_intent_ble_frame_type");
            Constant.Ble.DEVICE_TYPE deviceType = (Constant.Ble.DEVICE_TYPE) intent.getSerializableExtra("key_intent_ble_device_type");
            // The listener is optional; with none set, the broadcast is consumed without effect.
            if (mOnReceivedBleApplianceDataChanged != null) {
                mOnReceivedBleApplianceDataChanged.
                        onReceivedBleApplianceDataChanged(frameType, deviceType);
            }
        }
    }
}
