/*
 * Debug form that builds a Measure from typed fields and spinner choices and saves it through
 * MeasureUtils.createMeasureAndUpdateGoal, then shows a SUCCESS or FAIL toast. Type position 0 is
 * a weighing: its hint is in kg and the BMI, fat mass, hydration and impedance fields are shown.
 * Every other type is a length in cm, with those four fields hidden. The date and time pickers
 * both write into the shared mSelectedDate, which becomes the measure's date. The profile spinner
 * is filled from the activity's pseudo list but resolved through the parent DebugFragment's
 * functional IDs, so the two lists must line up.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.fixgoal.utils.MeasureUtils;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MeasureDebugFragment extends CustomFragment {

    private EditText mEditTextValue;
    private EditText mEditTextBmi;
    private EditText mEditTextFatMass;
    private EditText mEditTextHydration;
    private EditText mEditTextImpedance;

    private Spinner mSpinnerType;
    private Spinner mSpinnerProfiles;
    private Spinner mSpinnerSource;

    /**
     * Formats the date label in the device locale; it is used both at start-up and after a date is
     * picked.
     */
    private DateFormat mDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * Single calendar holding the chosen moment: the date picker changes only year, month and day,
     * and the time picker changes only hour and minute, so each choice keeps the other.
     */
    private Calendar mSelectedDate = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_debug_measure, container, false);

        // Always formats as HH:mm, even when the picker dialog itself follows the device's 12-hour
        // setting.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        final TextInputLayout textInputLayoutValue = (TextInputLayout) rootView.findViewById(R.id.til_debug);
        mEditTextValue = (EditText) rootView.findViewById(R.id.et_debug_value);
        mEditTextValue.setTypeface(tfReg);

        mEditTextBmi = (EditText) rootView.findViewById(R.id.et_debug_bmi);
        mEditTextBmi.setTypeface(tfReg);

        mEditTextFatMass = (EditText) rootView.findViewById(R.id.et_debug_fat_mass);
        mEditTextFatMass.setTypeface(tfReg);

        mEditTextHydration = (EditText) rootView.findViewById(R.id.et_debug_hydration);
        mEditTextHydration.setTypeface(tfReg);

        mEditTextImpedance = (EditText) rootView.findViewById(R.id.et_debug_impedance);
        mEditTextImpedance.setTypeface(tfReg);

        mSpinnerType = (Spinner) rootView.findViewById(R.id.sn_debug_type);
        mSpinnerType.setPrompt("Type");
        mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 matches case 0 in createMeasure, which sets WEIGHTING and is the only
                // case that reads the four extra fields.
                if (position == 0) {
                    textInputLayoutValue.setHint("Value" + " (" + getString(R.string.profile_unit_kg_label) + ")");
                    mEditTextBmi.setVisibility(View.VISIBLE);
                    mEditTextFatMass.setVisibility(View.VISIBLE);
                    mEditTextHydration.setVisibility(View.VISIBLE);
                    mEditTextImpedance.setVisibility(View.VISIBLE);
                } else {
                    textInputLayoutValue.setHint("Value" + " (" + getString(R.string.profile_unit_cm_label) + ")");
                    mEditTextBmi.setVisibility(View.GONE);
                    mEditTextFatMass.setVisibility(View.GONE);
                    mEditTextHydration.setVisibility(View.GONE);
                    mEditTextImpedance.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final TextView tvDate = (TextView) rootView.findViewById(R.id.tv_debug_date);
        tvDate.setTypeface(tfReg);
        java.util.Date date = new java.util.Date();
        // The label starts at today, which matches mSelectedDate because that calendar is
        // initialised to the current moment.
        tvDate.setText(mDateFormatter.format(date));

        tvDate.setOnClickListener(v -> {
            // The dialog opens on the currently selected date, not on today.
            CustomDialogFragment cdf = CustomDialogFragment.newInstance(getActivity(), mSelectedDate);
            cdf.setDateDialogFragmentListener(calendar -> {
                // Only the date fields are copied, so an hour and minute picked earlier survive.
                mSelectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                tvDate.setText(mDateFormatter.format(calendar.getTime()));
            });
            cdf.show(getChildFragmentManager(), "debug_date_picker");
        });

        final TextView tvTime = (TextView) rootView.findViewById(R.id.tv_debug_time);
        tvTime.setTypeface(tfReg);

        java.util.Date time = new java.util.Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // Syncs hour and minute to the moment the view is built, so the calendar agrees with the
        // time label shown next.
        mSelectedDate.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        mSelectedDate.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        tvTime.setText(sdf.format(time));

        tvTime.setOnClickListener(v -> {
            // A fresh picker is built on each click; it opens at the current clock time, not at
            // mSelectedDate.
            TimePickerDialogFragment tdf = new TimePickerDialogFragment();
            tdf.setOnTimeChangedListener((hourOfDay, minute) -> {
                // Only hour and minute change here, so a date picked earlier is kept.
                mSelectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mSelectedDate.set(Calendar.MINUTE, minute);
                tvTime.setText(sdf.format(mSelectedDate.getTime()));
            });
            tdf.show(getChildFragmentManager(), "debug_time_picker");
        });

        mSpinnerProfiles = (Spinner) rootView.findViewById(R.id.sn_debug_profiles);
        // Assumes the host activity is a NavigationDrawerBaseActivity.
        List<String> pseudos = ((NavigationDrawerBaseActivity) getActivity()).getPseudoList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item,
                pseudos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerProfiles.setAdapter(adapter);

        mSpinnerSource = (Spinner) rootView.findViewById(R.id.sn_debug_source);
        // The order of these entries matches the source switch in createMeasure: 0 is Body
        // Partner, 1 is Google Fit, and anything else stores an empty source.
        String[] dataSource = new String[]{ "FROM BODY PARTNER", "FROM GOOGLE FIT", "OTHER" };
        ArrayAdapter<String> adapterSource = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item,
                dataSource);
        adapterSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSource.setAdapter(adapterSource);

        rootView.findViewById(R.id.bt_debug_create).setOnClickListener(v -> {
            // createMeasure returns true only when the save call returns a positive result.
            if (createMeasure()) {
                Toast.makeText(getContext(), "SUCCESS", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "FAIL", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    /**
     * Returns false without saving when the value field is empty. Non-numeric text in any parsed
     * field throws NumberFormatException out of this method, because nothing here catches it.
     */
    private boolean createMeasure() {
        Measure measure = new Measure();

        switch (mSpinnerType.getSelectedItemPosition()) {
            case 0:
                measure.setType(Measure.MEASURE_TYPE.WEIGHTING);
                // Empty optional fields are left unset on the measure instead of being stored as
                // zero.
                String debugBmi = mEditTextBmi.getEditableText().toString();
                if (!debugBmi.equals("")) {
                    measure.setBmi(Float.parseFloat(debugBmi));
                }

                String debugFatMass = mEditTextFatMass.getEditableText().toString();
                if (!debugFatMass.equals("")) {
                    measure.setFatMass(Float.parseFloat(debugFatMass));
                }

                String debugHydration = mEditTextHydration.getEditableText().toString();
                if (!debugHydration.equals("")) {
                    measure.setHydration(Float.parseFloat(debugHydration));
                }

                String debugImpedance = mEditTextImpedance.getEditableText().toString();
                if (!debugImpedance.equals("")) {
                    // Impedance is parsed as an integer, so a decimal entry such as 500.5 throws.
                    measure.setImpedance(Integer.parseInt(debugImpedance));
                }
                break;
            case 1:
                measure.setType(Measure.MEASURE_TYPE.HIP);
                break;
            case 2:
                measure.setType(Measure.MEASURE_TYPE.WAIST);
                break;
            case 3:
                measure.setType(Measure.MEASURE_TYPE.CHEST);
                break;
            case 4:
                measure.setType(Measure.MEASURE_TYPE.CALF);
                break;
            case 5:
                measure.setType(Measure.MEASURE_TYPE.THIGH);
                break;
            case 6:
                measure.setType(Measure.MEASURE_TYPE.ARM);
                break;
            case 7:
                measure.setType(Measure.MEASURE_TYPE.HEIGHT);
                break;
            // A position outside 0 to 7 leaves the type unset.
            default:
                break;
        }

        String debugValue = mEditTextValue.getEditableText().toString();
        // With an empty value, no date, profile or source is set; the error toast appears, and the
        // caller then also shows FAIL because this method returns false.
        if (!debugValue.equals("")) {
            measure.setValue(Float.parseFloat(debugValue));
            measure.setDate(mSelectedDate.getTime());
            // The spinner position indexes the parent's functional-ID list, so the pseudo list and
            // that list must share the same order.
            measure.setProfileID(((DebugFragment) getParentFragment()).getProfilesFunctionalID()
                    .get(mSpinnerProfiles.getSelectedItemPosition()));

            switch (mSpinnerSource.getSelectedItemPosition()) {
                case 0:
                    measure.setSource("from_body_partner");
                    // The Body Partner source is the only one that also gets a device ID.
                    measure.setDeviceID(42L);
                    break;
                case 1:
                    measure.setSource("from_google_fit");
                    break;
                default:
                    measure.setSource("");
                    break;
            }

            if (MeasureUtils.createMeasureAndUpdateGoal(measure, new GoalRequest(), new MeasureRequest(),
                    measure.getProfileID()) > 0) {
                return true;
            }
        } else {
            Toast.makeText(getContext(), "ERROR: Invalid value", Toast.LENGTH_SHORT).show();
        }

        return false;

    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

}
