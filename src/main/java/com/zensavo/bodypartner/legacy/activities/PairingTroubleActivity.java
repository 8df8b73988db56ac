/*
 * Pairing-failure screen. On creation it disconnects the appliance that was being paired, picked
 * by the "pairing_from_scale" extra: the BFA appliance when it is true or absent, the DTM
 * appliance when it is false. It also records the expected appliance id and name for tracking.
 * Retry reopens PINCodeActivity with the same extras, cancel returns to where pairing began, and
 * back is ignored.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.managers.GSBleManager;

/**
 * Pairing Failed Activity
 */
public class PairingTroubleActivity extends BleActivity implements View.OnClickListener {

    private Intent receivedIntent;
    private boolean intentFromScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_troubleshooting);
        receivedIntent = getIntent();
        // A missing extra defaults to true, so an intent without it is handled as a scale pairing.
        intentFromScale = receivedIntent.getBooleanExtra("pairing_from_scale", true);
        if (intentFromScale) {
            GSBleManager.getInstance().disconnect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());
        } else {
            GSBleManager.getInstance().disconnect(ConnectedAppliancesSingleton.getInstance().getDTMAppliance());
        }
        TextView textView;
        textView = (TextView) findViewById(R.id.headerTitle);
        textView.setTypeface(mTfBold);

        textView = (TextView) findViewById(R.id.title);
        textView.setTypeface(mTfLight);

        textView = (TextView) findViewById(R.id.advices);
        textView.setTypeface(mTfReg);

        // The retry Button is held in the TextView variable, since Button extends TextView.
        textView = (Button) findViewById(R.id.buttonRetry);
        textView.setTypeface(mTfReg);

        textView = (TextView) findViewById(R.id.cancel);
        textView.setTypeface(mTfReg);
        textView.setOnClickListener(this);

        // The expected appliance id and name become the tracking element id and label; either is
        // null when the launching intent lacks that extra.
        setTracking(receivedIntent.getStringExtra("key_expected_appliance_id")
            , receivedIntent.getStringExtra("key_expected_appliance_name"));

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }


    @Override
    public String getSebAnaElementType() {
        return "PAIRING";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "Pairing_Failed";
    }

    @Override
    public void onClick(View view) {
        // For any view other than retry or cancel, intent stays null, and the click neither
        // navigates nor finishes.
        Intent intent = null;
        if (view.getId() == R.id.buttonRetry) {
            // Passes intentFromScale back, so a retry targets the same kind of appliance as the
            // failed attempt.
            intent = new Intent(PairingTroubleActivity.this, PINCodeActivity.class)
                    .putExtra("pairing_from_scale", intentFromScale)
                    .putExtra("key_pairing_started_from", receivedIntent.getStringExtra("key_pairing_started_from"))
                    .putExtra("key_expected_appliance_id", receivedIntent.getStringExtra("key_expected_appliance_id"))
                    .putExtra("key_expected_appliance_name", receivedIntent.getStringExtra("key_expected_appliance_name"))
                    .putExtra("current_household", (Parcelable) receivedIntent.getParcelableExtra("current_household"));
        } else if (view.getId() == R.id.cancel) {
            intent = Utils.Navigation.goBackFromWherePairingStarted(PairingTroubleActivity.this, receivedIntent);
        }
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDeviceRemoved(GSBleAppliance appliance) {
        super.onDeviceRemoved(appliance);
        // After the parent's handling, the removed appliance object is reset.
        appliance.reset();
    }
}
