/*
 * Shows the weight from the user's first weighing and lets them confirm it or weigh again.
 * onCreate reads the household from the intent, loads the current profile's latest weighing
 * measure and passes it to displayWeight. displayWeight formats the value in the profile's chosen
 * unit: kg, lb, or stone plus pounds. New current-measure frames from the scale refresh the
 * displayed value. Continue marks the first weighing as done in the profile's settings and returns
 * to where pairing started. Back deletes the shown measure and restarts FirstWeighingActivity so
 * the user can weigh again.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.firstweighing.FirstWeighingActivity;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.util.Locale;

public class FirstWeighingResultActivity extends BleActivity implements View.OnClickListener
{

    private BodyPartnerHousehold mHousehold;

    /**
     * Kept so the pairing-origin extra can be passed on when leaving this screen.
     */
    private Intent receivedIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_weighing_result);

        receivedIntent = getIntent();
        // The household extra is required, because every later measure and settings query goes
        // through its current profile.
        mHousehold = getIntent().getParcelableExtra("current_household");

        TextView btnBack = (TextView)findViewById(R.id.btn_back);
        btnBack.setTypeface(mTfLight);
        btnBack.setOnClickListener(this);

        TextView headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerTitle.setTypeface(mTfBold);

        TextView yourWeightLabel = (TextView) findViewById(R.id.your_weight_label);
        yourWeightLabel.setTypeface(mTfLight);

        // Only a WEIGHTING measure is shown. If the profile has none, the weight fields keep
        // whatever the layout gives them.
        Measure lastMeasure = new MeasureRequest().getLastMeasure(
                mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WEIGHTING);
        if(lastMeasure != null)
        {
            displayWeight(lastMeasure.getValue());
        }

        Button btnContinue = (Button)findViewById(R.id.buttonContinue);
        btnContinue.setTypeface(mTfReg);
    }

    /**
     * Display weight according to user preference
     *
     * @param weight
     *            weight value
     */
    private void displayWeight(final float weight)
    {
        // Locate fields (the secondary fields are only made visible for the st/lb unit)
        final TextView weightValue = (TextView)findViewById(R.id.weight_value);
        weightValue.setTypeface(mTfBold);
        final TextView weightValue2 = (TextView)findViewById(R.id.secondary_weight_value);
        weightValue2.setTypeface(mTfBold);
        final TextView weightUnit = (TextView)findViewById(R.id.weight_unit);
        weightUnit.setTypeface(mTfLight);
        final TextView weightUnit2 = (TextView)findViewById(R.id.secondary_weight_unit);
        weightUnit2.setTypeface(mTfLight);

        // The unit is read from settings on every call, so a changed preference shows on the next
        // refresh. A value of 1 selects lb, 2 selects st/lb, and any other value, including 0,
        // falls through to kg.
        int preference_weight_unit = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId()).getWeightUnit();
        switch(preference_weight_unit) {
            // Although default is written first, it only runs for values that match neither case 1
            // nor case 2.
            default:

                weightValue.setText(String.format(Locale.getDefault(), "%.1f", weight));
                weightUnit.setText(getString(R.string.profile_unit_kg_label));

                break; // KG

            case 1:

                // Convert unit kg to lb
                float in_lb = weight * Constant.Global.CONVERSION_KG_TO_LBS;

                // Values with an odd tenth are lowered by 0.1 for display
                if(Math.round(in_lb * 10f) % 2 == 1) {
                    // For positive weights, this keeps the shown tenth even. For example, 154.3 lb
                    // gives round(1543) = 1543, which is odd, so 154.2 is displayed, while 154.4
                    // is left unchanged.
                    in_lb -= 0.1;
                }

                weightValue.setText(String.format(Locale.getDefault(), "%.1f", in_lb));
                weightUnit.setText(getString(R.string.profile_unit_lb_label));

                break; // LB

            case 2:

                // Convert unit kg to st/lb
                String value_string = getString(R.string.profile_unit_st_lb_label);
                // The localized st/lb label is split on a space so its two parts can label the
                // stone field and the pound field separately.
                String[] lb_split = value_string.split(" ");

                // Convert kg to lb
                float in_lb_stlb = weight * Constant.Global.CONVERSION_KG_TO_LBS;

                // Values with an odd tenth are lowered by 0.1 for display
                if(Math.round(in_lb_stlb * 10f) % 2 == 1) {
                    in_lb_stlb -= 0.1;
                }

                // Stones are the whole part of the pounds divided by 14, and pounds are the
                // remainder. For example, 154.2 lb gives 11 st and 0.2 lb.
                if(lb_split.length >= 2) {
                    // Display first value
                    weightValue.setText(String.format(Locale.getDefault(), "%d", (int) (in_lb_stlb / 14)));
                    weightUnit.setText(lb_split[0]);

                    // Display second value and unit
                    weightValue2.setText(String.format(Locale.getDefault(), "%.1f", in_lb_stlb % 14));
                    weightUnit2.setText(lb_split[1]);
                } else {
                    // Display first value
                    weightValue.setText(String.format(Locale.getDefault(), "%d", (int) (in_lb_stlb / 14)));
                    // If the label contains no space, the fixed units "st" and "lb" are used
                    // instead.
                    weightUnit.setText("st");

                    // Display second value and unit
                    weightValue2.setText(String.format(Locale.getDefault(), "%.1f", in_lb_stlb % 14));
                    weightUnit2.setText("lb");
                }

                // The secondary value and unit fields are made visible only in the st/lb case,
                // since they hold the pound part.
                weightValue2.setVisibility(View.VISIBLE);
                weightUnit2.setVisibility(View.VISIBLE);

                break; // LB/ST
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.buttonContinue:
                // Settings are read, flagged and saved back as one record. The modification date
                // is copied from the profile rather than taken from the clock.
                SettingsRequest settingsDbHandler = new SettingsRequest();
                Settings newSettings = settingsDbHandler.getSettings(mHousehold.getCurrentProfile().getFunctionalId());
                newSettings.setFirstWeighingDone(true);
                newSettings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                settingsDbHandler.saveSettings(newSettings);
                // Leaves through a navigation intent built from the intent this screen was started
                // with, then finishes so this screen leaves the back stack.
                startActivity(Utils.Navigation.goBackFromWherePairingStarted(FirstWeighingResultActivity.this, receivedIntent));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back discards the weighing just shown by deleting the profile's latest WEIGHTING
        // measure. It then reopens the weighing screen with the same pairing origin and household.
        final MeasureRequest measureDbHandler = new MeasureRequest();
        final Measure measure = measureDbHandler.getLastMeasure(
                mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WEIGHTING);
        measureDbHandler.deleteMeasure(measure);

        startActivity(new Intent(this, FirstWeighingActivity.class)
                .putExtra("key_pairing_started_from", receivedIntent.getStringExtra("key_pairing_started_from"))
                .putExtra("current_household", mHousehold));
        finish();
        overridePendingTransition(R.anim.from_right, R.anim.lo_left);
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE typeFrame, Constant.Ble.DEVICE_TYPE deviceType)
    {
        // Only current-measure frames from the BFA device trigger a refresh; other frame or device
        // types are ignored.
        if(typeFrame == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE && deviceType == Constant.Ble.DEVICE_TYPE.BFA_DEVICE)
        {
            // Get last measure
            final Measure lastMeasure = new MeasureRequest().getLastMeasure(
                    mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WEIGHTING);
            if(lastMeasure != null) {
                displayWeight(lastMeasure.getValue());
            }
        }
    }

    @Override
    public String getSebAnaElementType()
    {
        return "HELP";
    }

    @Override
    public String getSebAnaSectionLabel()
    {
        return "Help_Weighting_Result";
    }
}
