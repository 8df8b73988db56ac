/*
 * Debug tab with three buttons that wipe local data. The first tries to delete each device
 * associated with the account, clears ApplianceApi data and reports how many deletions succeeded.
 * The second clears ContentApi data. The third deletes measures and resets the main profile's last
 * DCP measure sync date. The household comes in through newInstance's arguments and is read back
 * only by the measures button.
 */
package com.zensavo.bodypartner.legacy.fragments.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.fragments.CustomFragment;
import com.zensavo.gsmodappliance.api.ApplianceApi;
import com.zensavo.mod.content.api.ContentApi;

import java.util.List;

public class DatabaseDebugFragment extends CustomFragment {

    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    /**
     * The household is stored as a Parcelable argument, so it survives fragment recreation. The
     * measures button depends on it, so the fragment must be created through this factory.
     */
    public static DatabaseDebugFragment newInstance(BodyPartnerHousehold household){
        DatabaseDebugFragment fragment = new DatabaseDebugFragment();

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_database, container, false);

        // Devices
        TextView tvDevices = (TextView) view.findViewById(R.id.tv_debug_database_device_section_title);
        tvDevices.setTypeface(tfReg);
        Button btClearDevicesDatabase = (Button) view.findViewById(R.id.bt_clear_devices_database);
        btClearDevicesDatabase.setTypeface(tfReg);
        btClearDevicesDatabase.setOnClickListener(v -> {
            DeviceRequest dbRequest = new DeviceRequest();
            List<Device> devicesAssociatedWithAccount = dbRequest.getAllDevicesAssociatedWithAccount();
            // Counts only deletions that return true: with three devices and one failure, the
            // toast reads "2 device(s) deleted".
            int deleteCount = 0;

            for (Device device : devicesAssociatedWithAccount) {
                if(dbRequest.deleteDevice(device)) {
                    deleteCount++;
                }
            }

            // Runs after the loop whatever the count, including when no device was found.
            ApplianceApi.getInstance().deleteData();
            Toast.makeText(getActivity(), String.valueOf(deleteCount) + " device(s) deleted", Toast.LENGTH_SHORT).show();
        });

        // FAQ
        TextView tvFaq = (TextView) view.findViewById(R.id.tv_debug_database_faq_section_title);
        tvFaq.setTypeface(tfReg);
        Button btClearFaqDatabase = (Button) view.findViewById(R.id.bt_clear_faq_database);
        btClearFaqDatabase.setTypeface(tfReg);
        btClearFaqDatabase.setOnClickListener(v -> {
            ContentApi.getInstance().deleteData();
            Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
        });

        // Measures
        TextView tvMeasures = (TextView) view.findViewById(R.id.tv_debug_database_measure_section_title);
        tvMeasures.setTypeface(tfReg);
        Button btClearMeasureDatabase = (Button) view.findViewById(R.id.bt_clear_measure_database);
        btClearMeasureDatabase.setTypeface(tfReg);
        btClearMeasureDatabase.setOnClickListener(v -> {
            new MeasureRequest().deleteAllMeasuresForProfile();

            // Read from the arguments on each tap to look up the main profile's settings by its
            // functional ID.
            BodyPartnerHousehold household = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);
            SettingsRequest settingsRequest = new SettingsRequest();
            Settings settings = settingsRequest.getSettings(household.getMainProfile().getFunctionalId());
            // The last DCP measure sync date is set to null and saved in the same tap that deletes
            // the measures.
            settings.setLastDCPSyncMeasureDate(null);
            settingsRequest.saveSettings(settings);
            Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
        });

        return view;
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
