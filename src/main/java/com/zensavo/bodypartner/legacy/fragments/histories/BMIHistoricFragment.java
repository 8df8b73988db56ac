/*
 * Lists the profile's BMI values, each with a date, in a swipeable history list. The list is
 * rebuilt on every resume and whenever a BLE frame of type CURRENT_MEASURE arrives. The profile,
 * the measure request and the row format come from HistoricBaseFragment.
 */
package com.zensavo.bodypartner.legacy.fragments.histories;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.adapters.HistoricSwipeAdapter;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BMIHistoricFragment extends HistoricBaseFragment {

    /**
     * Puts the profile in the arguments for the base onCreateView to read back.
     */
    public static BMIHistoricFragment newInstance(BodyPartnerProfile profile) {
        BMIHistoricFragment fragment = new BMIHistoricFragment();
        fragment.addBundle(profile);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe after onCreateView, which creates mMeasureRequest.
        displayData();
    }

    private void displayData() {
        if (mProfile == null) {
            return;
        }

        // Fetches only measures that have a BMI, rather than one measure type.
        List<Measure> measureList = mMeasureRequest.getAllMeasuresWithBmi(mProfile.getFunctionalId(), false);

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        List<Integer> measuresIds = new ArrayList<>();

        // An empty result yields an empty adapter, which clears the list.
        if (!measureList.isEmpty()) {
            for (Measure measure : measureList) {
                // BMI rows carry one decimal and no unit.
                data.add(buildBmiRow(measure.getBmi(), measure.getDate()));
                // The ids run parallel to the rows.
                measuresIds.add(measure.getId());
            }
        }

        HistoricSwipeAdapter adapter = new HistoricSwipeAdapter(getActivity(), data, measuresIds, R.layout.historic_list_row, new String[]{RECORD_VALUE, RECORD_DATE}, new int[]{R.id.value, R.id.date});
        // Sets the adapter directly instead of through configList, so no touch listener that
        // closes swiped rows is added here.
        recordsList.setAdapter(adapter);
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE type, Constant.Ble.DEVICE_TYPE applianceType) {
        // Only CURRENT_MEASURE frames trigger a reload.
        if (type == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE) {
            displayData();
        }
    }

}
