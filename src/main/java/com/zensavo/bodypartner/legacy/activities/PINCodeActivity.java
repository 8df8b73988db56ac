/*
 * Runs the PIN-entry step of pairing either the scale (BFA) or the measurer (DTM), chosen by the
 * "pairing_from_scale" extra. On creation it disconnects both appliances, turns on auto-scan on
 * disconnect for the chosen one, and starts a background slideshow of three illustrations. A valid
 * PIN is stored on the chosen appliance, a scan starts, and the timeout thread built in onResume
 * is started. A ready callback for the chosen appliance forwards to its pairing activity, while a
 * timeout or either of two BLE error codes forwards to the trouble screen. Each forward copies the
 * same four extras from the received intent and finishes this activity.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.fragments.youtube.GSPlaybackEventListener;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeFragment;
import com.zensavo.bodypartner.legacy.fragments.youtube.YoutubeHelper;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.GSBleConstants;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.managers.GSBleManager;

import timber.log.Timber;

public class PINCodeActivity extends BleActivity implements GSPlaybackEventListener, View.OnClickListener {
    /**
     * Exact length the entered PIN must have, after trimming whitespace, for startPairing to begin
     * scanning. Only the length is checked, not the characters.
     */
    private static final int PIN_CODE_LENGTH = 6;

    private TextView mVideoPlaceHolder;
    private Button mButtonOK;
    private EditText pinCode;
    private LinearLayout mErrorLayout;

    private WebView mWebView;
    private String mVideoId;
    /**
     * Rebuilt unstarted by buildTimeout on every onResume and started only by startBleScan, so the
     * countdown begins only when a scan begins.
     */
    private Thread timeout;
    private Thread slideshow;
    /**
     * Set by the "do it later" click and by the timeout itself. The timeout thread reads it after
     * its sleep loop to skip the stop-and-forward steps.
     */
    private boolean isTimeoutInterrupted = false;
    private int[] imagesId;
    /**
     * Index into imagesId of the illustration to show next. updateIllustration wraps it modulo the
     * array length.
     */
    private int imageIndex = 0;
    private ImageView illustration;
    /**
     * True when pairing the scale (BFA), false for the measurer (DTM). Set once in onCreate, it
     * then picks texts, images, the appliance, target activities and analytics labels.
     */
    private boolean isBFAPairingInProgress;
    private Intent receivedIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_code);
        receivedIntent = getIntent();
        // With no extra present, the default of true means scale pairing.
        isBFAPairingInProgress = receivedIntent.getBooleanExtra("pairing_from_scale", true);

        // Only the appliance being paired gets auto-scan on disconnect, and this is set before
        // both appliances are disconnected below.
        if (isBFAPairingInProgress) {
            ConnectedAppliancesSingleton.getInstance().getBFAAppliance().setIsAutoScanOnDisconnect(true);
        } else {
            ConnectedAppliancesSingleton.getInstance().getDTMAppliance().setIsAutoScanOnDisconnect(true);
        }

        // Disconnect DTM and BFA devices
        GSBleManager.getInstance().disconnect(ConnectedAppliancesSingleton.getInstance().getDTMAppliance());
        GSBleManager.getInstance().disconnect(ConnectedAppliancesSingleton.getInstance().getBFAAppliance());

        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setTypeface(mTfBold);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(mTfLight);

        TextView explanation = (TextView) findViewById(R.id.explanation);
        explanation.setTypeface(mTfReg);

        mVideoPlaceHolder = (TextView) findViewById(R.id.tv_youtube_placeholder);
        mVideoPlaceHolder.setTypeface(mTfReg);
        mVideoPlaceHolder.setOnClickListener(this);

        illustration = (ImageView) findViewById(R.id.illustration);

        TextView searchingDevice = (TextView) findViewById(R.id.searchingDevice);
        searchingDevice.setTypeface(mTfReg);

        // The title, explanation, searching text and the three slideshow drawables all depend on
        // which appliance is being paired.
        if (isBFAPairingInProgress) {
            title.setText(R.string.pairing_pin_code_title_scale);
            explanation.setText(R.string.pairing_pin_code_explanation_scale_android);
            imagesId = new int[]{R.drawable.illu_pairing_balance_01, R.drawable.illu_pairing_balance_02, R.drawable.illu_pairing_balance_03};
            searchingDevice.setText(R.string.pairing_searching_scale);
        } else {
            title.setText(R.string.pairing_pin_code_title_measurer);
            explanation.setText(R.string.pairing_pin_code_explanation_measurer_android);
            imagesId = new int[]{R.drawable.illu_pairing_mr_01, R.drawable.illu_pairing_mr_02, R.drawable.illu_pairing_mr_03};
            searchingDevice.setText(R.string.pairing_searching_measurer);
        }

        // Shows imagesId[0] immediately and moves the index to 1, so the first slideshow tick
        // shows the second image.
        updateIllustration();
        // Loops forever: it sleeps for the configured slideshow time frame, then advances the
        // image only while the activity is visible and not finishing. The interrupt from onDestroy
        // ends it through InterruptedException; the interrupt flag is restored before returning.
        slideshow = new Thread(() -> {
            for (; ; ) {
                try {
                    Thread.sleep(BodyPartnerPreferences.getInstance().getSettingsOnBoardingMeasuringHelpSlideshowTimeFrame());

                    if (!isFinishing() && isActivityVisible()) {
                        // updateIllustration changes an ImageView, so it is posted to the UI
                        // thread rather than run on this background thread.
                        runOnUiThread(PINCodeActivity.this::updateIllustration);
                    }
                } catch (InterruptedException e) {
                    Timber.e(e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        });
        slideshow.start();

        TextView pinCodeTitle = findViewById(R.id.pin_code_section_title);
        pinCodeTitle.setTypeface(mTfReg);
        pinCode = findViewById(R.id.edit_pin_code);
        pinCode.setTypeface(mTfReg);
        mErrorLayout = findViewById(R.id.error_layout);
        TextView errorText = findViewById(R.id.error_text);
        errorText.setTypeface(mTfReg);
        ImageView errorImage = findViewById(R.id.error_image);
        errorImage.setOnClickListener(this);

        mButtonOK = findViewById(R.id.buttonOK);
        mButtonOK.setTypeface(mTfReg);
        mButtonOK.setOnClickListener(this);

        TextView doItLater = (TextView) findViewById(R.id.pairingDoItLater);
        doItLater.setTypeface(mTfReg);
        doItLater.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the chosen appliance is already ready, PIN entry is skipped by forwarding straight to
        // its pairing activity and finishing.
        if (isBFAPairingInProgress) {
            if (BodyPartnerApp.isBfaReady()) {
                // start pairing activity for BFA connection
                Intent intentBFAPairing = new Intent(PINCodeActivity.this, PairingBFAActivity.class);
                // The extras are copied as received. The Parcelable cast selects the Parcelable
                // overload of putExtra for the household.
                intentBFAPairing.putExtra("key_pairing_started_from",
                        receivedIntent.getStringExtra("key_pairing_started_from"))
                        .putExtra("key_expected_appliance_id",
                                receivedIntent.getStringExtra("key_expected_appliance_id"))
                        .putExtra("key_expected_appliance_name",
                                receivedIntent.getStringExtra("key_expected_appliance_name"))
                        .putExtra("current_household",
                                (Parcelable) receivedIntent.getParcelableExtra("current_household"));
                PINCodeActivity.this.startActivity(intentBFAPairing);

                finish();
            }
        } else if (BodyPartnerApp.isDtmReady()) {
            // This targets PairingDTMActivity; the variable name is the same as in the scale
            // branch above.
            Intent intentBFAPairing = new Intent(PINCodeActivity.this, PairingDTMActivity.class);
            // start pairing activity for DTM connection
            intentBFAPairing.putExtra("key_pairing_started_from",
                    receivedIntent.getStringExtra("key_pairing_started_from"))
                    .putExtra("key_expected_appliance_id",
                            receivedIntent.getStringExtra("key_expected_appliance_id"))
                    .putExtra("key_expected_appliance_name",
                            receivedIntent.getStringExtra("key_expected_appliance_name"))
                    .putExtra("current_household",
                            (Parcelable) receivedIntent.getParcelableExtra("current_household"));

            PINCodeActivity.this.startActivity(intentBFAPairing);

            finish();
        }

        // A new unstarted timeout thread is made on each resume, so one is always ready for
        // startBleScan to start.
        buildTimeout();

        // When Bluetooth is not ready, the override below forwards to EnableBluetoothActivity and
        // finishes this activity.
        if (!GSBleManager.getInstance().isBleReady(BodyPartnerApp.bodyPartnerAppContext)) {
            startEnableBluetoothActivity();
        }

        // mWebView is only set once a video was loaded in compatibility mode. WebView pauseTimers
        // is process-wide, so the resumeTimers call here undoes the pause from onPause.
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pairing scan stops whenever this screen leaves the foreground.
        Utils.Connectivity.stopBleScan();

        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    /**
     * Back is swallowed. The user leaves only through "do it later" or one of the forwards.
     */
    @Override
    public void onBackPressed() {
        // disabling back button
    }

    @Override
    public void onDeviceReady(GSBleAppliance gsBleAppliance) {
        // Example: while pairing the scale (flag true), a ready DTMAppliance gives instanceof
        // false, so true != false and the method returns. A ready BFAAppliance gives true == true,
        // so the method forwards to PairingBFAActivity.
        super.onDeviceReady(gsBleAppliance);

        // The other appliance, once paired, reconnects on its own: only the one being paired
        // leads on.
        if (isBFAPairingInProgress != (gsBleAppliance instanceof BFAAppliance)) {
            return;
        }

        Intent i;

        if (isBFAPairingInProgress) {
            i = new Intent(PINCodeActivity.this, PairingBFAActivity.class);
        } else {
            i = new Intent(PINCodeActivity.this, PairingDTMActivity.class);
        }

        i.putExtra("key_pairing_started_from",
                receivedIntent.getStringExtra("key_pairing_started_from"))
                .putExtra("key_expected_appliance_id",
                        receivedIntent.getStringExtra("key_expected_appliance_id"))
                .putExtra("key_expected_appliance_name",
                        receivedIntent.getStringExtra("key_expected_appliance_name"))
                .putExtra("current_household",
                        (Parcelable) receivedIntent.getParcelableExtra("current_household"));

        PINCodeActivity.this.startActivity(i);

        finish();
    }

    @Override
    public void onDeviceRemoved(GSBleAppliance gsBleAppliance) {
        super.onDeviceRemoved(gsBleAppliance);

        // The removed appliance object is reset after the base class has handled the removal.
        gsBleAppliance.reset();
    }

    @Override
    public void onBleError(int error, String appliance, GSBleAppliance mAppliance) {
        super.onBleError(error, appliance, mAppliance);

        // Only these two codes lead to the trouble screen. Any other error gets only the base
        // class handling above. The warning logs the code's readable name from GSBleConstants.
        if (error == 88300 || error == 88400){
            Timber.w("Error during pairing process : %s", GSBleConstants.STATE.getReadableValueFromInt(error));

            // The scan is stopped before leaving so it does not keep running behind the trouble
            // screen.
            Utils.Connectivity.stopBleScan();

            Intent troubleActivity = new Intent(PINCodeActivity.this, PairingTroubleActivity.class);
            troubleActivity.putExtra("pairing_from_scale", isBFAPairingInProgress)
                    .putExtra("key_pairing_started_from",
                            receivedIntent.getStringExtra("key_pairing_started_from"))
                    .putExtra("key_expected_appliance_id",
                            receivedIntent.getStringExtra("key_expected_appliance_id"))
                    .putExtra("key_expected_appliance_name",
                            receivedIntent.getStringExtra("key_expected_appliance_name"))
                    .putExtra("current_household",
                            (Parcelable) receivedIntent.getParcelableExtra("current_household"));
            PINCodeActivity.this.startActivity(troubleActivity);

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_youtube_placeholder:
                startVideo();
                break;
            case R.id.pairingDoItLater:
                Utils.Connectivity.stopBleScan();
                // The interrupt ends a sleeping timeout through InterruptedException. The flag
                // covers a timeout already past its sleep loop, which then returns before stopping
                // the scan or forwarding. Navigation back goes through the shared helper instead
                // of copying extras here.
                timeout.interrupt();
                isTimeoutInterrupted = true;

                PINCodeActivity.this.startActivity(Utils.Navigation.goBackFromWherePairingStarted(getBaseContext(), receivedIntent));
                finish();
                break;
            case R.id.buttonOK:
                startPairing();
                break;
            case R.id.error_image:
                // This only hides the banner. The PIN field keeps its error background until a
                // valid submission reaches startBleScan.
                mErrorLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private boolean isPinCodeValid() {
        // Example: " 12345 " trims to 5 characters and fails, "123456" passes, and so does
        // "abcdef", since characters are not checked.
        return pinCode.getText().toString().trim().length() == PIN_CODE_LENGTH;
    }

    /**
     * The video id comes from preferences for the chosen appliance, and nothing happens when it is
     * null or empty. Compatibility mode plays in the layout's WebView. Otherwise a YoutubeFragment
     * replaces the content of fl_youtube, with this activity as its playback listener, on every
     * tap.
     */
    private void startVideo() {
        if (isBFAPairingInProgress) {
            mVideoId = BodyPartnerPreferences.getInstance().getYoutubeVideoIdPairingBFA();
        } else {
            mVideoId = BodyPartnerPreferences.getInstance().getYoutubeVideoIdPairingDTM();
        }

        if (mVideoId != null && !mVideoId.isEmpty()) {
            if (YoutubeHelper.shouldUseYoutubeCompatibilityMode()) {
                mWebView = findViewById(R.id.wv_youtube);
                loadCompatibilityMode();
            } else {
                YoutubeFragment youtubeFragment = YoutubeFragment.newInstance(mVideoId, null, false);
                youtubeFragment.addPlaybackEventListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_youtube, youtubeFragment).commit();
            }
        }
    }

    /**
     * The playback callbacks from here down fulfil GSPlaybackEventListener and do nothing.
     */
    @Override
    public void onPlaying() {
        // Nothing for now
    }

    @Override
    public void onPaused() {
        // Nothing for now
    }

    @Override
    public void onStopped() {
        // Nothing for now
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        // Nothing for now
    }

    @Override
    public void onSeekTo(int newSeekTime) {
        // Nothing for now
    }

    private void startPairing() {
        // With a valid PIN the OK button fades out and scanning begins. Otherwise the field gets
        // the error background and the error banner shows.
        if (isPinCodeValid()) {
            mButtonOK.animate().alpha(0);
            startBleScan();
        } else {
            pinCode.setBackgroundResource(R.drawable.login_error);
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startBleScan() {
        // Error styling from an earlier invalid attempt is cleared first.
        pinCode.setBackgroundResource(R.drawable.login_default);
        mErrorLayout.setVisibility(View.GONE);
        // The field is disabled so the PIN stored on the appliance stays the one being scanned
        // with. Nothing in this class enables it again.
        pinCode.setEnabled(false);
        String pincodeString = pinCode.getText().toString().trim();
        int scanMaxTime = BodyPartnerPreferences.getInstance().getSettingsPairingScanMaxTime();

        // The chosen appliance is set to auto-connect when the scan finds it and gets the PIN
        // before the scan starts, limited to the configured maximum time.
        if (isBFAPairingInProgress) {
            BFAAppliance appliance = ConnectedAppliancesSingleton.getInstance().getBFAAppliance();
            appliance.setIsAutoConnectOnScan(true);

            appliance.setPinCode(pincodeString);
            GSBleManager.getInstance().scan(scanMaxTime, appliance);

        } else {
            DTMAppliance dtmAppliance = ConnectedAppliancesSingleton.getInstance().getDTMAppliance();
            dtmAppliance.setIsAutoConnectOnScan(true);

            dtmAppliance.setPinCode(pincodeString);
            GSBleManager.getInstance().scan(scanMaxTime, dtmAppliance);
        }
        // A Thread starts only once, so a second submission on the same built timeout throws
        // IllegalThreadStateException. That exception is caught and logged, and the first
        // countdown keeps running.
        try {
            timeout.start();
            Timber.d("Start timeout");
        } catch (IllegalThreadStateException e) {

            Timber.e("Thread already started !");
        }
    }

    /**
     * Load youtube video in compatibility mode
     */
    private void loadCompatibilityMode() {
        // Without a network the method returns before the WebView is shown, so the placeholder
        // stays visible.
        if (!Utils.Connectivity.isNetworkConnected()) {
            // Nothing to do : no internet
            return;
        }
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Returning false for every URL keeps navigation inside this WebView. The request-based
        // overload passes the URL to the String overload. When a page starts loading, the
        // placeholder fades out.
        mWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mVideoPlaceHolder.animate().alpha(0);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled before loading the embed HTML from YoutubeHelper, which is loaded
        // as UTF-8 text/html data, not from a URL.
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadData(YoutubeHelper.getEmbedYoutubeWebViewHtml(mVideoId), "text/html", "utf-8");
    }

    @Override
    public void onDestroy() {
        // The slideshow is interrupted so its endless loop exits. The WebView is destroyed and its
        // field cleared, so later null checks skip it.
        if (slideshow != null) {
            slideshow.interrupt();
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public String getSebAnaElementType() {
        // The analytics element type differs by appliance, while the section label is always
        // "PAIRING".
        if (isBFAPairingInProgress) {
            return "PIN_Code_BFA";
        }
        return "PIN_Code_DTM";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "PAIRING";
    }

    private void buildTimeout() {
        // The timeout sleeps in ten steps of scanMaxTime / 10 milliseconds. Example: 30000 gives a
        // step of 3000 and ten sleeps. 30005 also gives 3000 through integer division, and the
        // loop runs eleven times to 33000, because 30000 is still below 30005.
        int scanMaxTime = BodyPartnerPreferences.getInstance().getSettingsPairingScanMaxTime();
        int step = scanMaxTime / 10;

        timeout = new Thread(() -> {
            try {
                int time = 0;
                while (time < scanMaxTime) {
                    Thread.sleep(step);
                    time += step;
                }

                // This is reached only if no interrupt arrived during the sleeps. It still returns
                // without action when "do it later" has set the flag.
                if (isTimeoutInterrupted) {
                    Timber.d("Timeout is interrupted !");
                    return;
                }

                // On expiry the scan is stopped. The thread then sets its own interrupt flag and
                // the shared flag, marking this timeout as used.
                Utils.Connectivity.stopBleScan();

                if (!timeout.isInterrupted()) {
                    timeout.interrupt();
                    isTimeoutInterrupted = true;
                }

                // The trouble screen opens only while the activity is visible. Otherwise the scan
                // is simply stopped and nothing navigates.
                if (isActivityVisible()) {
                    Intent i = new Intent(PINCodeActivity.this, PairingTroubleActivity.class);
                    i.putExtra("pairing_from_scale", isBFAPairingInProgress)
                            .putExtra("key_pairing_started_from",
                                    receivedIntent.getStringExtra("key_pairing_started_from"))
                            .putExtra("key_expected_appliance_id",
                                    receivedIntent.getStringExtra("key_expected_appliance_id"))
                            .putExtra("key_expected_appliance_name",
                                    receivedIntent.getStringExtra("key_expected_appliance_name"))
                            .putExtra("current_household",
                                    (Parcelable) receivedIntent.getParcelableExtra("current_household"));
                    PINCodeActivity.this.startActivity(i);
                    finish();
                }
            } catch (InterruptedException e) {
                Timber.w("InterruptedException in timeout thread");
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * This forwards to EnableBluetoothActivity with pairing_from_scale and the four copied extras,
     * so that screen can resume the same pairing, then finishes.
     */
    @Override
    protected void startEnableBluetoothActivity() {
        Intent i = new Intent(PINCodeActivity.this, EnableBluetoothActivity.class);
        i.putExtra("pairing_from_scale", isBFAPairingInProgress)
                .putExtra("key_pairing_started_from",
                        receivedIntent.getStringExtra("key_pairing_started_from"))
                .putExtra("key_expected_appliance_id",
                        receivedIntent.getStringExtra("key_expected_appliance_id"))
                .putExtra("key_expected_appliance_name",
                        receivedIntent.getStringExtra("key_expected_appliance_name"))
                .putExtra("current_household",
                        (Parcelable) receivedIntent.getParcelableExtra("current_household"));

        PINCodeActivity.this.startActivity(i);

        finish();
    }

    private void updateIllustration() {
        // Shows the image at the current index, then advances it. Example with three images: index
        // 2 shows the third image, ++ gives 3, and 3 % 3 resets it to 0.
        illustration.setImageDrawable(ResourcesCompat.getDrawable(BodyPartnerApp.bodyPartnerAppContext.getResources(),
                imagesId[imageIndex], null));
        imageIndex = ++imageIndex % imagesId.length;
    }
}
