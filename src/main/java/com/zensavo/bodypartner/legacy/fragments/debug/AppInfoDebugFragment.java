/*
 * Builds a debug screen listing device, build and environment facts in a two-column grid.
 * onCreateView inflates the layout and gathers eleven label/value items from the platform, the
 * preference singleton, the environment manager and resources. It binds them through an
 * AppInfoAdapter. getScreenDensity turns the display's dpi into a bucket name for the last item,
 * and every value is read once when the view is created.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.application.managers.EnvironmentManager;
import com.zensavo.bodypartner.legacy.adapters.AppInfoAdapter;
import com.zensavo.bodypartner.legacy.beans.ItemAppInfo;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.moddatatracking.api.utils.DevicesUtils;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class AppInfoDebugFragment extends CustomFragment {

    private static final int RECYCLER_SPAN_COUNT = 2;

    /**
     * Resolved eagerly with get() when the fragment is instantiated, so Koin must already be
     * started at construction time and a missing binding fails there rather than in onCreateView.
     */
    private EnvironmentManager mEnvironmentManager = KoinJavaComponent.get(EnvironmentManager.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View appInfoDebugView = inflater.inflate(R.layout.fragment_debug_app_info, container, false);
        RecyclerView appInfoRecycler = appInfoDebugView.findViewById(R.id.rv_debug_app_info);
        appInfoRecycler.setHasFixedSize(true);
        // Two spans with the default span size of one put the eleven items into six grid rows, the
        // last holding one cell.
        appInfoRecycler.setLayoutManager(new GridLayoutManager(getContext(), RECYCLER_SPAN_COUNT));

        List<ItemAppInfo> infoList = new ArrayList<>();
        infoList.add(new ItemAppInfo("Device name", DevicesUtils.INSTANCE.getDeviceName()));
        infoList.add(new ItemAppInfo("Android version", Build.VERSION.RELEASE));
        // Version name and code are literals, not read from the installed package at runtime, so
        // they change only when these lines are edited.
        infoList.add(new ItemAppInfo("Version name", "4.4.3-255"));
        infoList.add(new ItemAppInfo("Version code", 255));
        infoList.add(new ItemAppInfo("MARKET", BodyPartnerPreferences.getInstance().getSettingsMarketName()));
        infoList.add(new ItemAppInfo("LANG", BodyPartnerPreferences.getInstance().getSettingsMarketLang()));
        infoList.add(new ItemAppInfo("ENV", mEnvironmentManager.getEnvironmentName()));
        // Reads the resource through the app-wide static context rather than getContext(), so this
        // row does not depend on the fragment's own context.
        infoList.add(new ItemAppInfo("DIRECT", BodyPartnerApp.bodyPartnerAppContext.getResources().getBoolean(R.bool.direct_environment)));
        infoList.add(new ItemAppInfo("Apikey", mEnvironmentManager.getEnvironmentApiKey()));
        infoList.add(new ItemAppInfo("Client ID", BodyPartnerPreferences.getInstance().getRcuClientID()));
        infoList.add(new ItemAppInfo("Screen density", getScreenDensity()));
        AppInfoAdapter adapter = new AppInfoAdapter(getContext(), infoList);
        appInfoRecycler.setAdapter(adapter);

        return appInfoDebugView;
    }

    /**
     * Requires the fragment to be attached to an activity, as it is during onCreateView, because
     * the window service is fetched through getActivity().
     */
    private String getScreenDensity() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics fills metrics for the whole display, including areas taken by system
        // decorations; only densityDpi is read from it.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int densityDpi = metrics.densityDpi;

        // Only exact matches map to a bucket: 420 gives XXHDPI, 320 (DENSITY_XHIGH) gives XHDPI,
        // 213 (DENSITY_TV) gives TVDPI, and a value not listed, such as 440, gives UNKNOWN. The
        // in-between constants are grouped with the next standard bucket at or above them, e.g.
        // 260–300 with 320, 340–420 with 480, and 560 with 640.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";
            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";
            case DisplayMetrics.DENSITY_260:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_300:
            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";
            case DisplayMetrics.DENSITY_340:
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "XXXHDPI";
            case DisplayMetrics.DENSITY_TV:
                return "TVDPI";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Both hooks return null, so this screen supplies no label or element type to CustomFragment
     * callers, which have to handle null.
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
