/*
 * Builds a debug screen that lists analytics configuration in two grids and offers two switches
 * that change tracking settings at runtime. onCreateView inflates the layout and fills one list of
 * label/value items from the module config and the preference helper. It fills a second list from
 * app resources, hands each list to its own AppInfoAdapter, then binds the switches. All values
 * are read once when the view is created, so the grids do not refresh while shown.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.adapters.AppInfoAdapter;
import com.zensavo.bodypartner.legacy.beans.ItemAppInfo;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.DataTrackingModuleConfig;
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Analytics Debug Fragment class
 */
public class AnalyticsDebugFragment extends CustomFragment {

    private static final int RECYCLER_SPAN_COUNT = 2;

    /**
     * Koin resolves both dependencies lazily, on the first getValue() call inside onCreateView
     * rather than when the fragment is constructed, so Koin only has to be started before the view
     * is built; later getValue() calls return the same resolved instance.
     */
    private Lazy<DataTrackingApi> mDataTrackingApi = KoinJavaComponent.inject(DataTrackingApi.class);
    private Lazy<DataTrackingPrefHelper> mDataTrackingPrefHelper = KoinJavaComponent.inject(DataTrackingPrefHelper.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dataDebugView = inflater.inflate(R.layout.fragment_debug_analytics, container, false);
        Context context = getContext();
        DataTrackingModuleConfig moduleConfig = mDataTrackingApi.getValue().getModuleConfig();

        TextView sebAnalyticsSectionTitle = dataDebugView.findViewById(R.id.tv_debug_sebanalytics_section_title);
        sebAnalyticsSectionTitle.setTypeface(tfReg);
        RecyclerView sebAnalyticsInfoRecycler = dataDebugView.findViewById(R.id.rv_debug_sebanalytics_info);
        // Declares that adapter content changes will not resize the RecyclerView; the list is
        // built in full before the adapter is set and is not modified afterwards.
        sebAnalyticsInfoRecycler.setHasFixedSize(true);
        // With two spans and the default span size of one, items fill the grid two per row: the 13
        // items added below take 7 grid rows, the last holding a single cell.
        sebAnalyticsInfoRecycler.setLayoutManager(new GridLayoutManager(context, RECYCLER_SPAN_COUNT));
        List<ItemAppInfo> sebAnalyticsInfoList = new ArrayList<>();
        // This value is a literal in the code, not read from the library at runtime, so it only
        // changes when this line is edited.
        sebAnalyticsInfoList.add(new ItemAppInfo("Library version", "18.0.5"));
        sebAnalyticsInfoList.add(new ItemAppInfo("Environment", moduleConfig.getEnvironment()));
        sebAnalyticsInfoList.add(new ItemAppInfo("SSID", moduleConfig.getSsid()));
        // ItemAppInfo is built with a boolean here and with Strings elsewhere, so it has
        // constructors for both; how each kind is displayed is left to the adapter.
        sebAnalyticsInfoList.add(new ItemAppInfo("Verbose mode", moduleConfig.isVerboseModeEnabled()));
        sebAnalyticsInfoList.add(new ItemAppInfo("User ID", mDataTrackingPrefHelper.getValue().getUserId()));
        sebAnalyticsInfoList.add(new ItemAppInfo("RCU ID", mDataTrackingPrefHelper.getValue().getRcuId()));
        sebAnalyticsInfoList.add(new ItemAppInfo("Anonymous ID", mDataTrackingPrefHelper.getValue().getAnonymousId()));
        // Get calendar set to current date and time
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        // The "Validation date" row shows the moment this view is created, formatted as two-digit
        // day and month, four-digit year and 24-hour time, not a date stored by the tracking
        // module.
        sebAnalyticsInfoList.add(new ItemAppInfo("Validation date", sdf.format(c.getTime())));
        sebAnalyticsInfoList.add(new ItemAppInfo("User audience acceptance", mDataTrackingPrefHelper.getValue().getUserFlagAudience()));
        sebAnalyticsInfoList.add(new ItemAppInfo("User custom acceptance", mDataTrackingPrefHelper.getValue().getUserFlagCustom()));
        sebAnalyticsInfoList.add(new ItemAppInfo("User advertising acceptance", mDataTrackingPrefHelper.getValue().getUserFlagAdvertising()));
        sebAnalyticsInfoList.add(new ItemAppInfo("Lang", moduleConfig.getAppLanguage()));
        sebAnalyticsInfoList.add(new ItemAppInfo("Market", moduleConfig.getAppMarket()));
        AppInfoAdapter sebAnalyticsInfoAdapter = new AppInfoAdapter(context, sebAnalyticsInfoList);
        sebAnalyticsInfoRecycler.setAdapter(sebAnalyticsInfoAdapter);

        TextView googleAnalyticsSectionTitle = dataDebugView.findViewById(R.id.tv_debug_google_analytics_section_title);
        googleAnalyticsSectionTitle.setTypeface(tfReg);
        RecyclerView googleAnalyticsInfoRecycler = dataDebugView.findViewById(R.id.rv_debug_google_anaalytics_info);
        googleAnalyticsInfoRecycler.setHasFixedSize(true);
        googleAnalyticsInfoRecycler.setLayoutManager(new GridLayoutManager(context, RECYCLER_SPAN_COUNT));
        List<ItemAppInfo> googleAnalyticsInfoList = new ArrayList<>();
        // Both Google Analytics rows come from app resources, so they follow whichever resource
        // set supplied them; context must be non-null here because getResources() is called on it
        // directly.
        googleAnalyticsInfoList.add(new ItemAppInfo("Tracking ID", context.getResources().getString(R.string.ga_trackingId)));
        googleAnalyticsInfoList.add(new ItemAppInfo("Auto tracking enable", context.getResources().getBoolean(R.bool.ga_autoActivityTracking)));
        AppInfoAdapter googleAnalyticsInfoAdapter = new AppInfoAdapter(context, googleAnalyticsInfoList);
        googleAnalyticsInfoRecycler.setAdapter(googleAnalyticsInfoAdapter);

        Switch debugModeSwitch = dataDebugView.findViewById(R.id.sw_debug_fragment_demo);
        // The switch is checked from the preference helper before its listener is attached;
        // attaching first would make this setChecked call fire the listener and push the same
        // value back through the API.
        debugModeSwitch.setChecked(mDataTrackingPrefHelper.getValue().isDebugEnabled());
        // Each toggle forwards the new state straight to DataTrackingApi rather than writing it
        // through the preference helper.
        debugModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mDataTrackingApi.getValue().setIsDebugModeEnabled(isChecked));

        Switch chuckInterceptorSwitch = dataDebugView.findViewById(R.id.sw_chuck_fragment_demo);
        // Same order as the debug switch: initial state from preferences, then a listener that
        // forwards each change to setIsChuckInterceptorEnabled.
        chuckInterceptorSwitch.setChecked(mDataTrackingPrefHelper.getValue().isChuckInterceptorEnabled());
        chuckInterceptorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mDataTrackingApi.getValue().setIsChuckInterceptorEnabled(isChecked));

        return dataDebugView;
    }

    /**
     * Both hooks return null, so callers of these CustomFragment overrides get no label or element
     * type for this screen and have to handle null.
     */
    @Override
    public String getSebAnaSectionLabel() {
        return null;
    }

    @Override
    public String getSebAnaElementType() {
        return null;
    }
}
