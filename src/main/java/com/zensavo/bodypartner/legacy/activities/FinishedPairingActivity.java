/*
 * Shows the pairing-success screen, records tracking for the paired appliance, then moves on
 * automatically after a delay read from preferences. A background thread sleeps for that delay. If
 * the screen is visible, it starts the next activity at once; otherwise it sets a flag that
 * onResume checks. The "pairing_from_scale" extra picks both the tracking values and the next
 * screen: first weighing for a scale, first-measuring help otherwise.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;

/**
 * Activity dedicated to the first transition between the pairing and the first weighing, or first measure.
 */
public class FinishedPairingActivity extends BleActivity {

    private static final String TAG = FinishedPairingActivity.class.getSimpleName();

    private Intent receivedIntent;
    /**
     * Set by the delay thread when the screen was hidden at timeout; onResume reads it to finish
     * the transition.
     */
    private boolean enableToStartNextActivity = false;


    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_pairing);

        receivedIntent = getIntent();

        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setTypeface(mTfBold);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(mTfLight);

        //Shows the positive validation view for a while.
        new Thread(() -> {
            try {
                // Thread.sleep takes milliseconds, so the preference is treated as a millisecond
                // duration.
                Thread.sleep(BodyPartnerPreferences.getInstance().getSettingsPairingValidationDisplayTime());
                // This runs on the background thread, not the main thread.
                if(isActivityVisible()) {
                    startNextActivity();
                } else {
                    enableToStartNextActivity = true;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "#onCreate", e);
                // Restores the interrupt status; no navigation is triggered on this path.
                Thread.currentThread().interrupt();
            }
        }).start();

        // Absent extra defaults to true, i.e. the scale path.
        boolean pairingFromScale = receivedIntent.getBooleanExtra("pairing_from_scale", true);

        String idSeb = null;
        Device device = null;
        if (pairingFromScale) {
            // The connected appliance's product type selects the analytics id and the device row
            // (types 1, 2, 3).
            int productType = ConnectedAppliancesSingleton.getInstance().getBFAAppliance().getProductType();
            switch (productType) {
                case Constant.Ble.KEY_PRODUCT_TYPE_SHAPE:
                    idSeb = "APPLIANCE_1002"; //DATA REF iD
                    device = new DeviceRequest().getDeviceFromType(1);
                    break;
                case Constant.Ble.KEY_PRODUCT_TYPE_ACCESS:
                    idSeb = "APPLIANCE_1077"; //DATA REF iD
                    device = new DeviceRequest().getDeviceFromType(2);
                    break;
                case Constant.Ble.KEY_PRODUCT_TYPE_CONTROL:
                    idSeb = "APPLIANCE_1076"; //DATA REF iD
                    device = new DeviceRequest().getDeviceFromType(3);
                    break;
                // For an unknown type both idSeb and device stay null, so setTracking receives
                // (null, null).
                default:
                    Log.w(TAG, "Tried to find DCP appliance DATA-REF ID from an unknown product type: " + productType);
                    break;
            }
        } else {
            // Non-scale pairing uses device type 0.
            idSeb = "APPLIANCE_1003"; //DATA REF iD
            device = new DeviceRequest().getDeviceFromType(0);
        }
        setTracking(idSeb, device != null ? device.getName() : null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a delay that ended while the screen was not visible.
        if(enableToStartNextActivity) {
            startNextActivity();
        }
    }

    /**
     * Starts the next activity depending on whether the pairing was done from the scale.
     */
    private void startNextActivity() {
        Intent intent;
        boolean pairingFromScale = receivedIntent.getBooleanExtra("pairing_from_scale", true);
        if (pairingFromScale) {
            intent = new Intent(FinishedPairingActivity.this, FirstWeighingActivity.class);
        } else {
            intent = new Intent(FinishedPairingActivity.this, FirstMeasuringHelpActivity.class);
        }

        // Forwards the pairing origin and household to the next screen.
        intent.putExtra("key_pairing_started_from", receivedIntent.getStringExtra("key_pairing_started_from"))
                .putExtra("current_household", (Parcelable) receivedIntent.getParcelableExtra("current_household"));
        startActivity(intent);
        finish();
        // Applies the slide animation to the transition just started.
        overridePendingTransition(R.anim.from_right, R.anim.lo_left);
    }

    @Override
    public String getSebAnaElementType() {
        return "Pairing_Success";
    }

    /**
     * Back is ignored, so the user cannot leave during the validation delay.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "PAIRING";
    }
}
