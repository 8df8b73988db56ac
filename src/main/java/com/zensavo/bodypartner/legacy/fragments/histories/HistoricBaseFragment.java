/*
 * Holds what the history list fragments share: a profile passed through the arguments, a ListView
 * root, a MeasureRequest, the profile's settings and builders for row maps. Subclasses create the
 * fragment through addBundle and let onCreateView set up the state. Their displayData then fills
 * rows with the build*Row methods and installs the adapter through configList. Each row is a map
 * with RECORD_VALUE and RECORD_DATE keys that the adapters bind to the row's views.
 */
package com.zensavo.bodypartner.legacy.fragments.histories;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.adapters.HistoricSwipeAdapter;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.BleFragment;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HistoricBaseFragment extends BleFragment {
    /**
     * The arguments key under which addBundle stores the profile and onCreateView reads it back.
     */
    private static final String BUNDLE_PROFILE_KEY = "arg_profile";
    /**
     * Row-map keys that subclasses also pass to their adapters as the from-columns, so renaming
     * one here must match there.
     */
    protected static final String RECORD_DATE = "date";
    protected static final String RECORD_VALUE = "value";
    /**
     * Day, month and four-digit year, then hour and minute on a 24-hour clock.
     */
    private static final String DATE_PATTERN = "dd/MM/yyyy HH:mm";

    /**
     * The inflated root itself, not a child view.
     */
    protected ListView recordsList;
    protected BodyPartnerProfile mProfile;
    /**
     * The profile's settings, loaded once per view creation. They choose the units for length and
     * weight rows.
     */
    private Settings settings;

    protected MeasureRequest mMeasureRequest;

    /**
     * Captured in onCreateView for the date formats. The number formats instead read
     * Locale.getDefault() on each call.
     */
    private Locale locale;

    @Override
    protected void onReceiveBleData(Intent intent) {

    }

    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }

    /**
     * Replaces any existing arguments with a bundle holding only the profile. The newInstance
     * factories call it before the fragment is shown.
     */
    protected void addBundle(BodyPartnerProfile profile){
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_PROFILE_KEY, profile);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, which leaves the attaching to the
        // fragment host.
        View view = inflater.inflate(R.layout.nested_fragment_historic, container, false);

        // The cast requires the root of nested_fragment_historic to be a ListView.
        recordsList = (ListView) view;

        // Lets the list take part in nested scrolling with an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(recordsList, true);

        // Requires the arguments set by addBundle. A fragment created without them has no
        // arguments to read, and the profile lookup fails.
        mProfile = (BodyPartnerProfile) getArguments().getParcelable(BUNDLE_PROFILE_KEY);
        // Read once here, so a unit change shows only after the view is created again.
        settings = new SettingsRequest().getSettings(mProfile.getFunctionalId());

        // Created here rather than in the constructor, so subclass displayData calls must come
        // after onCreateView, as onResume does.
        mMeasureRequest = new MeasureRequest();

        // The locale is fixed at view creation.
        locale = Locale.getDefault();

        return view;
    }

    protected void configList(HistoricSwipeAdapter adapter) {
        // Returning false from the listener lets the ListView still handle the touch normally,
        // while any touch first closes rows left swiped open.
        recordsList.setAdapter(adapter);
        recordsList.setOnTouchListener((v, event) -> {
            adapter.closeAllItems();
            return false;
        });
    }

    protected HashMap<String, String> buildBmiRow(float value, Date date){
        HashMap<String, String> item = new HashMap<String, String>();
        // One decimal with no unit, for example 22.46 gives "22.5".
        item.put(RECORD_VALUE, String.format(Locale.getDefault(), "%.1f", value));
        item.put(RECORD_DATE, new SimpleDateFormat(DATE_PATTERN, locale).format(date));
        return item;
    }

    protected HashMap<String, String> buildLengthRow(float value, Date date){
        HashMap<String, String> item = new HashMap<String, String>();
        // Formats the value in centimetres or inches, following the height unit in settings.
        item.put(RECORD_VALUE, getLength(value));
        item.put(RECORD_DATE, new SimpleDateFormat(DATE_PATTERN, locale).format(date));
        return item;
    }

    protected HashMap<String, String> buildPercentageRow(float value, Date date){
        HashMap<String, String> item = new HashMap<String, String>();
        // The space is inside the format, so 23.46 gives "23.5 %".
        item.put(RECORD_VALUE, String.format(Locale.getDefault(), "%.1f ", value) + "%");
        item.put(RECORD_DATE, new SimpleDateFormat(DATE_PATTERN, locale).format(date));
        return item;
    }

    protected HashMap<String, String> buildWeightRow(float value, Date date){
        HashMap<String, String> item = new HashMap<String, String>();
        // Unit choice and formatting are left to Utils.Conversion, driven by the weight unit in
        // settings.
        item.put(RECORD_VALUE, Utils.Conversion.formatWeight(getContext(), value, settings.getWeightUnit()));
        item.put(RECORD_DATE, new SimpleDateFormat(DATE_PATTERN, locale).format(date));
        return item;
    }

    /**
     * Values arrive in centimetres. With height unit 0, 35.0 gives "35.0 " plus the cm label. Any
     * other unit divides by CONVERSION_CM_TO_INCHES and appends the inch label.
     */
    private String getLength(float value){
        // Height unit 0 is centimetres, anything else is inches
        if (settings.getHeightUnit() == 0) {
            return String.format(Locale.getDefault(), "%.1f ", value) + getString(R.string.profile_unit_cm_label);
        } else {
            return String.format(Locale.getDefault(), "%.1f ", (value / Constant.Global.CONVERSION_CM_TO_INCHES)) + getString(R.string.profile_unit_in_label);
        }
    }

}
