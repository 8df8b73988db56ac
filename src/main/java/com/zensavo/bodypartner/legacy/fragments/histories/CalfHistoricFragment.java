/*
 * Lists the profile's calf measurements as length rows, each with a value and a date, in a
 * swipeable history list. The list is rebuilt on every resume and whenever a BLE frame of type
 * CURRENT_MEASURE arrives. The profile, the database access and the cm or inch formatting come
 * from HistoricBaseFragment.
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

public class CalfHistoricFragment extends HistoricBaseFragment {

    /**
     * Stores the profile in the arguments, where the base onCreateView reads it.
     */
    public static CalfHistoricFragment newInstance(BodyPartnerProfile profile) {
        CalfHistoricFragment fragment = new CalfHistoricFragment();
        fragment.addBundle(profile);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so mMeasureRequest and settings exist.
        displayData();
    }

    private void displayData() {
        if (mProfile == null) {
            return;
        }

        // The final false goes through to MeasureRequest unchanged.
        List<Measure> measureList = mMeasureRequest.getAllMeasuresFromProfile(mProfile.getFunctionalId(), Measure.MEASURE_TYPE.CALF, false);

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        // Kept parallel to data, so each row keeps its measure id.
        List<Integer> measuresIds = new ArrayList<>();

        // No measures gives an empty adapter, which clears earlier rows.
        if (!measureList.isEmpty()) {
            for (Measure measure : measureList) {
                data.add(buildLengthRow(measure.getValue(), measure.getDate()));
                measuresIds.add(measure.getId());
            }
        }

        // The RECORD_VALUE and RECORD_DATE keys fill R.id.value and R.id.date.
        HistoricSwipeAdapter adapter = new HistoricSwipeAdapter(getActivity(), data, measuresIds, R.layout.historic_list_row, new String[]{RECORD_VALUE, RECORD_DATE}, new int[]{R.id.value, R.id.date});
        // Also adds the touch listener that closes swiped rows.
        configList(adapter);
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE type, Constant.Ble.DEVICE_TYPE applianceType) {
        // Other frame types leave the list unchanged.
        if (type == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE) {
            displayData();
        }
    }

}
