/*
 * Shows a body silhouette of the household's current profile with the last stored value of six
 * body areas, scaled to the profile's height unit, and updates it from BLE frames of the DTM
 * appliance. onCreate reads the household from the intent, loads the profile's settings and its
 * last six measures, and fills the silhouette. onReceivedBleApplianceDataChanged then writes live
 * values into areas on measure frames, and on status frames highlights the zone the appliance
 * reports and may schedule one delayed advice screen. currentSettings is changed and saved both by
 * that handler and by onBackPressed, which also cancels any pending advice before marking the
 * first measure done and navigating back to where pairing started.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

/**
 * Handles clicks on the help link, the exit label and the silhouette itself, and inherits BLE
 * frame callbacks from BleActivity.
 */
public class FirstMeasuringActivity extends BleActivity implements View.OnClickListener {

    private static final String TAG = FirstMeasuringActivity.class.getSimpleName();

    private SilhouetteLayout silhouette;
    private BodyPartnerHousehold mHousehold;
    private SettingsRequest mSettingsRequest;
    /**
     * Loaded once in onCreate and reused, so every "help seen" flag and the first-measure flag are
     * saved on this same object.
     */
    private Settings currentSettings;
    /**
     * The six last stored measures are null when the profile has none of that type, and stay fixed
     * after onCreate; initAreas uses their nullness to reset the checked state.
     */
    private Measure lastChestMeasure;
    private Measure lastArmMeasure;
    private Measure lastWaistMeasure;
    private Measure lastHipsMeasure;
    private Measure lastThighMeasure;
    private Measure lastCalfMeasure;
    /**
     * Multiplier applied to every value before display: 1 for centimetres or an unknown unit,
     * 0.39370078 for inches, so a stored 90 is shown as about 35.43.
     */
    private float unitCoefficient;
    private Handler adviceHandler;
    /**
     * Non-null from the first displayAdvice call onward and never reset, which limits each
     * activity instance to a single scheduled advice.
     */
    private Runnable pendingAdvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_measuring);

        // The household extra is dereferenced straight away, so starting this activity without
        // "current_household" fails here.
        mHousehold = getIntent().getParcelableExtra("current_household");
        mSettingsRequest = new SettingsRequest();
        currentSettings = mSettingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());

        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setTypeface(mTfBold);

        TextView instructionMessage = (TextView) findViewById(R.id.instruction);
        instructionMessage.setTypeface(mTfLight);

        TextView helpMe = (TextView) findViewById(R.id.helpMe);
        helpMe.setTypeface(mTfReg);
        helpMe.setOnClickListener(this);

        silhouette = (SilhouetteLayout) findViewById(R.id.silhouette);
        silhouette.setOnClickListener(this);

        // Any gender value other than the female one, including an unknown one, selects silhouette
        // gender 0.
        if (mHousehold.getCurrentProfile().getGender().equals(BodyPartnerProfile.GENDER.FEMALE.getValue()))
            silhouette.setGender(1);
        else
            silhouette.setGender(0);

        // Set before the switch so the default branch keeps values unscaled.
        unitCoefficient = 1.0F;

        // Init measure unit
        SettingsRequest settingsRequest = new SettingsRequest();
        // A separate settings load used only to read the height unit; the field currentSettings is
        // the one that gets saved later.
        Settings settings = settingsRequest.getSettings(mHousehold.getCurrentProfile().getFunctionalId());

        int measureUnit = settings.getHeightUnit();

        // Unit codes: 0 keeps centimetres, 1 switches label and coefficient to inches, and any
        // other code hides the unit label but still shows raw values.
        switch (measureUnit) {
            case 0: // cm
                silhouette.setUnit(getString(R.string.profile_unit_cm_label));
                break;
            case 1: // inches
                silhouette.setUnit(getString(R.string.profile_unit_in_label));
                unitCoefficient = 0.39370078F;
                break;
            default:
                silhouette.setUnit(""); // Do not display measure unit
                break;
        }

        MeasureRequest measureRequest = new MeasureRequest();

        // Each lookup is by profile functional id and measure type; a null result means that area
        // has never been measured.
        lastChestMeasure = measureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CHEST);
        lastArmMeasure = measureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.ARM);
        lastWaistMeasure = measureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WAIST);
        lastHipsMeasure = measureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.HIP);
        lastThighMeasure = measureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.THIGH);
        lastCalfMeasure = measureRequest.getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.CALF);

        // Areas with a stored value show it converted by unitCoefficient; areas without one are
        // explicitly unchecked.
        if (lastArmMeasure != null)
            silhouette.setValue(SilhouetteLayout.Area.ARM, lastArmMeasure.getValue() * unitCoefficient, 0);
        else
            silhouette.setCheckArea(SilhouetteLayout.Area.ARM, false);

        if (lastChestMeasure != null)
            silhouette.setValue(SilhouetteLayout.Area.CHEST, lastChestMeasure.getValue() * unitCoefficient, 0);
        else
            silhouette.setCheckArea(SilhouetteLayout.Area.CHEST, false);

        if (lastWaistMeasure != null)
            silhouette.setValue(SilhouetteLayout.Area.WAIST, lastWaistMeasure.getValue() * unitCoefficient, 0);
        else
            silhouette.setCheckArea(SilhouetteLayout.Area.WAIST, false);

        if (lastHipsMeasure != null)
            silhouette.setValue(SilhouetteLayout.Area.HIPS, lastHipsMeasure.getValue() * unitCoefficient, 0);
        else
            silhouette.setCheckArea(SilhouetteLayout.Area.HIPS, false);

        if (lastThighMeasure != null)
            silhouette.setValue(SilhouetteLayout.Area.THIGH, lastThighMeasure.getValue() * unitCoefficient, 0);
        else
            silhouette.setCheckArea(SilhouetteLayout.Area.THIGH, false);

        if (lastCalfMeasure != null)
            silhouette.setValue(SilhouetteLayout.Area.CALF, lastCalfMeasure.getValue() * unitCoefficient, 0);
        else
            silhouette.setCheckArea(SilhouetteLayout.Area.CALF, false);

        TextView exit = (TextView) findViewById(R.id.exitMessage);
        exit.setTypeface(mTfReg);
        exit.setOnClickListener(this);
        //Init the label of exit button
        if (silhouette.hasAreaChecked())
            exit.setText(getString(R.string.first_measuring_finish));
        else
            exit.setText(getString(R.string.first_measuring_do_it_later));
    }

    /**
     * Schedules the advice screen for areaZone after the delay set in preferences; the runnable
     * starts FirstMeasuringAdviceActivity with the zone, its origin, the pairing origin and the
     * household, then finishes this activity. A second call while pendingAdvice is set returns at
     * once, so a zone change during the wait does not replace the first advice.
     */
    private void displayAdvice(final int areaZone) {

        if (pendingAdvice != null)
            return;

        // new Handler() binds to the looper of the calling thread, so the runnable runs on that
        // thread.
        adviceHandler = new Handler();
        pendingAdvice = () -> {

            startActivity(new Intent(FirstMeasuringActivity.this, FirstMeasuringAdviceActivity.class)
                    .putExtra("advice_body_zone", areaZone)
                    .putExtra("key_body_measure_advice_started_from", "started_from_first_measuring")
                    .putExtra("key_pairing_started_from", getIntent().getStringExtra("key_pairing_started_from"))
                    .putExtra("current_household", mHousehold));
            finish();
            overridePendingTransition(R.anim.from_right, R.anim.lo_left);

        };
        adviceHandler.postDelayed(pendingAdvice, BodyPartnerPreferences.getInstance().getSettingsMeasuringHelpWaitingTime());
    }

    /**
     * Resets every area's checked state to whether a stored measure exists, clearing the highlight
     * of a previous status frame; an area checked only by a live measure frame and with no stored
     * value is unchecked again here.
     */
    private void initAreas() {
        silhouette.setCheckArea(SilhouetteLayout.Area.ARM, lastArmMeasure != null);
        silhouette.setCheckArea(SilhouetteLayout.Area.CHEST, lastChestMeasure != null);
        silhouette.setCheckArea(SilhouetteLayout.Area.WAIST, lastWaistMeasure != null);
        silhouette.setCheckArea(SilhouetteLayout.Area.HIPS, lastHipsMeasure != null);
        silhouette.setCheckArea(SilhouetteLayout.Area.THIGH, lastThighMeasure != null);
        silhouette.setCheckArea(SilhouetteLayout.Area.CALF, lastCalfMeasure != null);
    }

    /**
     * Reads the active zone code from the appliance, resets the areas, then checks the matching
     * one and returns the code, or -1 when the code is outside 1..6; for example zone 3 checks
     * HIPS and returns 3.
     */
    private int showSelectedArea() {

        int bodyZone = ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getActiveMeasureZone();

        SilhouetteLayout.Area area = null;

        initAreas();

        // Active measure zone reported by the appliance
        switch (bodyZone) {
            case 1:
                area = SilhouetteLayout.Area.CHEST;
                break;
            case 2:
                area = SilhouetteLayout.Area.WAIST;
                break;
            case 3:
                area = SilhouetteLayout.Area.HIPS;
                break;
            case 4:
                area = SilhouetteLayout.Area.THIGH;
                break;
            case 5:
                area = SilhouetteLayout.Area.CALF;
                break;
            case 6:
                area = SilhouetteLayout.Area.ARM;
                break;
        }

        // An unknown code still leaves the areas reset by initAreas, with no zone highlighted.
        if (area != null) {
            silhouette.setCheckArea(area, true);
            return bodyZone;
        }

        return -1;
    }

    /**
     * Help opens the help screen carrying the same pairing origin and household and finishes this
     * one; exit behaves exactly like the back key; a tap on the silhouette shows an info popup and
     * logs a page-load event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpMe:
                startActivity(new Intent(FirstMeasuringActivity.this, FirstMeasuringHelpActivity.class)
                        .putExtra("key_pairing_started_from", getIntent().getStringExtra("key_pairing_started_from"))
                        .putExtra("current_household", mHousehold));
                finish();
                overridePendingTransition(R.anim.from_right, R.anim.lo_left);
                break;
            case R.id.exitMessage:
                onBackPressed();
                break;
            case R.id.silhouette:

                CustomDialogFragment popupFragment = CustomDialogFragment.newInstance(
                        this,
                        CustomDialogFragment.Style.POPUP_INFO,
                        getString(R.string.first_measuring_help_popup_use_measuring_tape_title),
                        getString(R.string.first_measuring_help_popup_use_measuring_tape_message),
                        0);
                popupFragment.show(getSupportFragmentManager(), "use_your_measuring_tape_popup_dialog");

                Utils.Navigation.generatePageLoadEvent(
                        "HELP",
                        "Help_Popup_Zone_DTM", mEventCollector);

                break;
            default:
                break;
        }
    }

    /**
     * Replaces the default back behaviour: it saves settings and starts the screen computed from
     * this intent instead of simply finishing.
     */
    @Override
    public void onBackPressed() {

        // Removing the callback stops the delayed advice from opening a screen after the user has
        // already left.
        if (pendingAdvice != null)
            adviceHandler.removeCallbacks(pendingAdvice);

        // The first measure is marked done on every exit, including "do it later", and the
        // settings take the profile's modification date before saving.
        currentSettings.setFirstMeasureDone(true);
        currentSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
        mSettingsRequest.saveSettings(currentSettings);

        // Navigate to the right place depending where the user comes from
        startActivity(Utils.Navigation.goBackFromWherePairingStarted(this, getIntent()));
        finish();
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameType, Constant.Ble.DEVICE_TYPE deviceType) {
        SilhouetteLayout.Area area;
        int measure;
        // Only CURRENT_MEASURE and PRODUCT_STATUS frames from the DTM device are handled; any
        // other frame or device type is ignored.
        if (!(frameType == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE
                && deviceType == Constant.Ble.DEVICE_TYPE.DTM_DEVICE) &&
                !(frameType == Constant.Ble.FRAME_TYPE.PRODUCT_STATUS
                        && deviceType == Constant.Ble.DEVICE_TYPE.DTM_DEVICE)) {
            return;
        }

        // The appliance's SebUID is compared as a string with the profile's functional id; on
        // mismatch a wrong-user popup is shown and the frame is dropped, so neither values nor
        // highlights change.
        if (!String.valueOf(ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getSebUID()).equals(mHousehold.getCurrentProfile().getFunctionalId())) {
            showPopupWrongUser(getSupportFragmentManager());
            return;
        }
        switch (frameType) {
            case CURRENT_MEASURE:
                int dataMeasurementType = ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getDataMeasurementType();
                measure = ConnectedAppliancesSingleton.getInstance().getDTMAppliance().getUserMeasure();
                // Measurement type reported by the appliance
                switch (dataMeasurementType) {
                    case 5:
                        area = SilhouetteLayout.Area.CHEST;
                        break;
                    case 4:
                        area = SilhouetteLayout.Area.WAIST;
                        break;
                    case 3:
                        area = SilhouetteLayout.Area.HIPS;
                        break;
                    case 7:
                        area = SilhouetteLayout.Area.THIGH;
                        break;
                    case 6:
                        area = SilhouetteLayout.Area.CALF;
                        break;
                    case 8:
                        area = SilhouetteLayout.Area.ARM;
                        break;
                    default:
                        return;
                }
                silhouette.setCheckArea(area, true);
                // The raw value is divided by 10 before scaling, so 905 shows as 90.5 in
                // centimetres or about 35.63 in inches; live values are only displayed here and
                // are not stored.
                silhouette.setValue(area, measure * unitCoefficient / 10f, 0);
                break;
            case PRODUCT_STATUS:
                // A -1 result from showSelectedArea falls through to the default branch below and
                // only logs a warning.
                int bodyZone = showSelectedArea();
                // True when a pairing origin is present and is not the guide fragment; in that
                // case the advice is offered again even if its zone was already marked as seen.
                boolean isFromPairing = getIntent().getStringExtra("key_pairing_started_from") != null
                        && !getIntent().getStringExtra("key_pairing_started_from").equals("pairing_started_from_guide_fragment");

                // The zone code is mapped to a different advice code: chest 3, waist 6, hip 4,
                // thigh 5, calf 2, arm 1. The seen flag is set and saved at once, even when
                // displayAdvice returns early because an advice is already pending, or when back
                // is pressed before the delay ends.
                switch (bodyZone) {
                    case 1: // chest
                        if (!currentSettings.isChestMeasuringHelpSeen() || isFromPairing) {
                            displayAdvice(3);
                            currentSettings.setChestMeasuringHelpSeen(true);
                            currentSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            mSettingsRequest.saveSettings(currentSettings);
                        }
                        break;
                    case 2: // waist
                        if (!currentSettings.isWaistMeasuringHelpSeen() || isFromPairing) {
                            displayAdvice(6);
                            currentSettings.setWaistMeasuringHelpSeen(true);
                            currentSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            mSettingsRequest.saveSettings(currentSettings);
                        }
                        break;
                    case 3: // hip
                        if (!currentSettings.isHipMeasuringHelpSeen() || isFromPairing) {
                            displayAdvice(4);
                            currentSettings.setHipMeasuringHelpSeen(true);
                            currentSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            mSettingsRequest.saveSettings(currentSettings);
                        }
                        break;
                    case 4: // thigh
                        if (!currentSettings.isThighMeasuringHelpSeen() || isFromPairing) {
                            displayAdvice(5);
                            currentSettings.setThighMeasuringHelpSeen(true);
                            currentSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            mSettingsRequest.saveSettings(currentSettings);
                        }
                        break;
                    case 5: // calf
                        if (!currentSettings.isCalfMeasuringHelpSeen() || isFromPairing) {
                            displayAdvice(2);
                            currentSettings.setCalfMeasuringHelpSeen(true);
                            currentSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            mSettingsRequest.saveSettings(currentSettings);
                        }
                        break;
                    case 6: // arm
                        if (!currentSettings.isArmMeasuringHelpSeen() || isFromPairing) {
                            displayAdvice(1);
                            currentSettings.setArmMeasuringHelpSeen(true);
                            currentSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                            mSettingsRequest.saveSettings(currentSettings);
                        }
                        break;
                    default:
                        Log.w(TAG, "Unknown body zone");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the wrong-user popup only while the activity is visible; looking up the tag first
     * keeps repeated frames from stacking dialogs, and the analytics event is sent only when a
     * popup is actually shown.
     */
    private void showPopupWrongUser(FragmentManager fragmentManager) {
        if ((isActivityVisible())) {
            Fragment popupFragment = fragmentManager.findFragmentByTag("measuring_popup_dialog");

            if (popupFragment == null || !popupFragment.isAdded()) {
                CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(
                        this,
                        CustomDialogFragment.Style.POPUP_INFO,
                        getString(R.string.first_measuring_help_popup_wrong_user_title),
                        getString(R.string.first_measuring_help_popup_wrong_user_message) + " " + mHousehold.getCurrentProfile().getPseudo(),
                        0);
                dialogFragment.show(fragmentManager, "measuring_popup_dialog");

                Utils.Navigation.generatePageLoadEvent(
                        "HELP",
                        "Help_Popup_Wrong_Profile", mEventCollector);
            }
        }
    }

    /**
     * This method and getSebAnaSectionLabel return fixed analytics identifiers for this screen.
     */
    @Override
    public String getSebAnaElementType() {
        return "HELP";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "Help_Measuring_Result";
    }
}
