/*
 * Bluetooth-enabling screen that goes back to the previous screen instead of starting pairing.
 */
package com.zensavo.bodypartner.legacy.activities;

public class PrerequisiteBluetoothActivity extends EnableBluetoothActivity {

    @Override
    protected void startPairingActivity() {
        goBackToPreviousActivity();
    }

}
