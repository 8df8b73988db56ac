/*
 * Shows the waiting screen of scale (BFA) pairing until a local broadcast reports a successful BLE
 * synchronization. Each onResume registers the receiver and starts a fresh timeout thread, and
 * each onPause unregisters it, stops the scan and interrupts that thread. Success forwards to
 * FinishedPairingActivity, expiry while visible forwards to PairingTroubleActivity, and "do it
 * later" returns to where pairing began. Each of these finishes the activity.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.dcp.models.SynchronizationStatus;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.managers.GSBleManager;

import timber.log.Timber;

public class PairingBFAActivity extends BleActivity implements View.OnClickListener {

    /**
     * Replaced by a newly started thread on every onResume. The receiver and onClick only run
     * after onResume, so they always find a thread here.
     */
    private Thread timeout;
    private boolean isTimeoutInterrupted = false;
    private Intent receivedIntent;

    /**
     * Reads the SynchronizationStatus under "key_dcp_status" and ignores null or unsuccessful
     * ones. On success it stops the timeout and forwards with pairing_from_scale true plus only
     * the origin and household extras.
     */
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SynchronizationStatus status = (SynchronizationStatus) intent.getSerializableExtra("key_dcp_status");
            if (status != null && status.isBleSyncSuccessfullyPerformed()) {
                // Interrupting first makes a sleeping timeout exit through InterruptedException
                // instead of also opening the trouble screen.
                timeout.interrupt();
                Intent intentFinishedPairing = new Intent(PairingBFAActivity.this, FinishedPairingActivity.class);
                intentFinishedPairing.putExtra("pairing_from_scale", true)
                        .putExtra("key_pairing_started_from",
                                PairingBFAActivity.this.receivedIntent.getStringExtra("key_pairing_started_from"))
                        .putExtra("current_household",
                                (Parcelable) PairingBFAActivity.this.receivedIntent.getParcelableExtra("current_household"));

                startActivity(intentFinishedPairing);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_scale);
        receivedIntent = getIntent();

        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setTypeface(mTfBold);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(mTfLight);

        TextView subTitle = (TextView) findViewById(R.id.subTitle);
        subTitle.setTypeface(mTfReg);

        TextView synchronizeDevice = (TextView) findViewById(R.id.synchronizeDevice);
        synchronizeDevice.setTypeface(mTfReg);

        TextView doItLater = (TextView) findViewById(R.id.doItLater);
        doItLater.setTypeface(mTfReg);
        doItLater.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doItLater:
                // Same order as in PINCodeActivity: stop the scan, end the timeout, set the flag,
                // then go back to where pairing started.
                Utils.Connectivity.stopBleScan();
                timeout.interrupt();
                isTimeoutInterrupted = true;

                startActivity(Utils.Navigation.goBackFromWherePairingStarted(this, receivedIntent));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Back is swallowed, so the user leaves only through "do it later" or a forward.
     */
    @Override
    public void onBackPressed() {
        // disabling back button
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!GSBleManager.getInstance().isBleReady(BodyPartnerApp.bodyPartnerAppContext)) {
            startEnableBluetoothActivity();
        }

        // Registered on each resume and unregistered on each pause, so a success broadcast is only
        // handled while this screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(localBroadcastReceiver, new IntentFilter(
                        "key_dcp_synchronization_end"));

        int scanMaxTime = BodyPartnerPreferences.getInstance().getSettingsPairingScanMaxTime();
        // Example: a scanMaxTime of 30000 gives ten sleeps of 3000 ms. Integer division truncates
        // values that are not multiples of ten.
        final int step = scanMaxTime / 10;

        timeout = new Thread(() -> {
            try {
                int time = 0;
                while (time < scanMaxTime) {
                    Thread.sleep(step);
                    time += step;
                }

                // In this class only "do it later" sets the flag, and it also interrupts, so this
                // mostly covers an interrupt arriving after the sleeps.
                if (isTimeoutInterrupted) {
                    return;
                }

                Utils.Connectivity.stopBleScan();

                // The thread sets its own interrupt flag. Unlike in PINCodeActivity, the shared
                // flag is not set here.
                if (!timeout.isInterrupted()) {
                    timeout.interrupt();
                }

                // The trouble screen opens only while the activity is visible. Otherwise the
                // expiry just stops the scan.
                if (isActivityVisible()) {
                    Intent i = new Intent(PairingBFAActivity.this, PairingTroubleActivity.class);
                    i.putExtra("pairing_from_scale", true)
                            .putExtra("key_pairing_started_from",
                                    receivedIntent.getStringExtra("key_pairing_started_from"))
                            .putExtra("key_expected_appliance_id",
                                    receivedIntent.getStringExtra("key_expected_appliance_id"))
                            .putExtra("key_expected_appliance_name",
                                    receivedIntent.getStringExtra("key_expected_appliance_name"))
                            .putExtra("current_household",
                                    (Parcelable) receivedIntent.getParcelableExtra("current_household"));
                    startActivity(i);
                    finish();
                }
            } catch (InterruptedException e) {
                Timber.w("InterruptedException in timeout thread");
                Thread.currentThread().interrupt();
            }
        });

        timeout.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering before leaving prevents a success forward while paused.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);

        Utils.Connectivity.stopBleScan();

        // onResume starts a new timeout thread, so the current one ends here.
        timeout.interrupt();
    }

    @Override
    protected void startEnableBluetoothActivity() {
        Intent i = new Intent(PairingBFAActivity.this, EnableBluetoothActivity.class);
        // pairing_from_scale is always true here, because this screen only handles the scale.
        i.putExtra("pairing_from_scale", true)
                .putExtra("key_pairing_started_from",
                        receivedIntent.getStringExtra("key_pairing_started_from"))
                .putExtra("key_expected_appliance_id",
                        receivedIntent.getStringExtra("key_expected_appliance_id"))
                .putExtra("key_expected_appliance_name",
                        receivedIntent.getStringExtra("key_expected_appliance_name"))
                .putExtra("current_household",
                        (Parcelable) receivedIntent.getParcelableExtra("current_household"));

        PairingBFAActivity.this.startActivity(i);

        finish();
    }

    @Override
    public String getSebAnaElementType() {
        return "Sync_BLE_BFA";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "PAIRING";
    }
}
