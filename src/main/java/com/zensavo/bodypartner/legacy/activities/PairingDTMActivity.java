/*
 * Pairing with a measurer: after the sync broadcast arrives or the timer runs out, the screen
 * moves on to a success, failure or Bluetooth-activation screen. Each onResume registers a
 * receiver for "key_dcp_synchronization_end" and starts a timeout thread. A successful sync status
 * interrupts the timer and opens FinishedPairingActivity. An expired timer stops the scan and, if
 * the screen is visible, opens PairingTroubleActivity. onPause unregisters the receiver, stops the
 * scan and interrupts the timer, so a pause and resume starts the countdown again from zero.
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

/**
 * Pairing Measurer Activity
 */
public class PairingDTMActivity extends BleActivity implements View.OnClickListener {

    /**
     * Replaced by a new thread on every onResume; the receiver, the "do it later" click, onPause
     * and the thread's own expiry branch interrupt whichever thread this field holds at that
     * moment.
     */
    private Thread timeout;
    /**
     * Set only by the "do it later" click and never reset, so after that click no expiring timer
     * in this instance opens the trouble screen.
     */
    private boolean isTimeoutInterrupted = false;
    /**
     * Local Broadcast Receiver.
     */
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {

        // A null status, or one whose BLE sync did not succeed, is ignored, and the timer keeps
        // running toward the trouble screen.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Retrieving DCP Synchronization Status from Intent
            SynchronizationStatus synchronizationStatus = (SynchronizationStatus) intent.getSerializableExtra("key_dcp_status");

            // Check if the synchronization is successful
            if (synchronizationStatus != null && synchronizationStatus.isBleSyncSuccessfullyPerformed()) {
                // Interrupt the Scanning timeout thread
                timeout.interrupt();

                // pairing_from_scale is false on this path; the pairing origin and household are
                // copied from the launching intent, and finish() keeps the user from returning to
                // this waiting screen.
                startActivity(new Intent(PairingDTMActivity.this, FinishedPairingActivity.class)
                        .putExtra("key_pairing_started_from", receivedIntent.getStringExtra("key_pairing_started_from"))
                        .putExtra("pairing_from_scale", false)
                        .putExtra("current_household", (Parcelable) receivedIntent.getParcelableExtra("current_household")));
                finish();
            }

        }

    };

    /**
     * Captured in onCreate, before any onResume can start the timer or register the receiver;
     * every exit path reads its forwarded extras from it.
     */
    private Intent receivedIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_measurer);
        receivedIntent = getIntent();

        ((TextView) findViewById(R.id.headerTitle)).setTypeface(mTfBold);

        TextView textView = (TextView) findViewById(R.id.title);
        textView.setTypeface(mTfLight);

        textView = (TextView) findViewById(R.id.subTitle);
        textView.setTypeface(mTfReg);

        textView = (TextView) findViewById(R.id.synchronizeDevice);
        textView.setTypeface(mTfReg);

        // Of the views styled here, only "do it later" is registered with this click listener, and
        // it is the only id onClick handles.
        textView = (TextView) findViewById(R.id.doItLater);
        textView.setTypeface(mTfReg);
        textView.setOnClickListener(this);
    }


    @Override
    public String getSebAnaElementType() {
        return "PAIRING";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "Sync_BLE_DTM";
    }

    @Override
    public void onClick(View view) {
        // Stops the scan and the timer before leaving; the flag covers a timer that has already
        // finished sleeping and would otherwise still open the trouble screen.
        if (view.getId() == R.id.doItLater) {
            Utils.Connectivity.stopBleScan();
            timeout.interrupt();
            isTimeoutInterrupted = true;
            startActivity(Utils.Navigation.goBackFromWherePairingStarted(PairingDTMActivity.this, receivedIntent));
            finish();
        }
    }


    /**
     * If BLE is not ready, startEnableBluetoothActivity finishes this screen, but the receiver and
     * timer below are still set up; the onPause that follows the finish tears them down.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // If BLE is not ready
        if (!GSBleManager.getInstance().isBleReady(BodyPartnerApp.bodyPartnerAppContext)) {
            // Start the BLE Activation Activity
            startEnableBluetoothActivity();
        }

        // Register Local Broadcast Receiver
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(localBroadcastReceiver, new IntentFilter("key_dcp_synchronization_end"));

        // Timer for the scan timeout
        final int scanTimeout = BodyPartnerPreferences.getInstance().getSettingsPairingScanMaxTime();
        // Splits the wait into ten Thread.sleep steps, in milliseconds: a setting of 30000 gives
        // ten sleeps of 3000 ms. A setting of zero or less skips the loop, so the timer expires at
        // once.
        final int defaultTimeoutIncrement = scanTimeout / 10;

        // The whole thread body runs off the main thread, including the startActivity and finish
        // calls in the expiry branch.
        timeout = new Thread(() -> {
            try {


                int timeIterator = 0;
                // An interrupt during any sleep throws InterruptedException and ends the thread
                // before the expiry branch, so an interrupted timer never opens the trouble
                // screen.
                while (timeIterator < scanTimeout) {
                    Thread.sleep(defaultTimeoutIncrement);
                    timeIterator += defaultTimeoutIncrement;
                }

                if (!isTimeoutInterrupted) {
                    // No appliance connected, DTM doesn't send any information
                    // We stop scan after defaut timeout
                    Utils.Connectivity.stopBleScan();
                    if (!timeout.isInterrupted()) {
                        timeout.interrupt();
                    }

                    // Launch the Failed pairing activity

                    if (isActivityVisible()) {
                        // The visibility check keeps a timer that expires while the screen is
                        // hidden from opening the trouble screen; pairing_from_scale false tells
                        // PairingTroubleActivity to disconnect the DTM appliance.
                        startActivity(new Intent(PairingDTMActivity.this, PairingTroubleActivity.class)
                                .putExtra("pairing_from_scale", false)
                                .putExtra("key_pairing_started_from", receivedIntent.getStringExtra("key_pairing_started_from"))
                                .putExtra("key_expected_appliance_id", receivedIntent.getStringExtra("key_expected_appliance_id"))
                                .putExtra("key_expected_appliance_name", receivedIntent.getStringExtra("key_expected_appliance_name"))
                                .putExtra("current_household", (Parcelable) receivedIntent.getParcelableExtra("current_household")));
                        finish();
                    }
                }


            } catch (InterruptedException e) {
                // The thread ends here; re-setting the interrupt flag keeps the interruption
                // visible to anything that checks it later.
                Timber.w("InterruptedException in timeout thread");
                Thread.currentThread().interrupt();
            }


        });
        timeout.start();
    }

    /**
     * After unregistering, sync broadcasts are not received while paused. The timeout thread is
     * interrupted, and onResume starts a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Unregister Local Broadcast Receiver
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);

        // Stop Ble Scan
        Utils.Connectivity.stopBleScan();

        if (timeout != null) {
            // The interrupt ends the current timer silently; the next onResume starts a fresh
            // full-length one.
            timeout.interrupt();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Forwards all five pairing extras, so the Bluetooth screen receives the same pairing context
     * this screen was given; finish() removes this screen, since its timer and receiver belong to
     * the paused attempt.
     */
    @Override
    protected void startEnableBluetoothActivity() {
        startActivity(new Intent(this, EnableBluetoothActivity.class)
                .putExtra("pairing_from_scale", false)
                .putExtra("key_pairing_started_from", receivedIntent.getStringExtra("key_pairing_started_from"))
                .putExtra("key_expected_appliance_id", receivedIntent.getStringExtra("key_expected_appliance_id"))
                .putExtra("key_expected_appliance_name", receivedIntent.getStringExtra("key_expected_appliance_name"))
                .putExtra("current_household", (Parcelable) receivedIntent.getParcelableExtra("current_household")));
        finish();
    }

}
