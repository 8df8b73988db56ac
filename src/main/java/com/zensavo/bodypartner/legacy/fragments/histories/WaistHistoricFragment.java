/*
 * Lists the profile's waist measurements as length rows with their dates. The list is rebuilt on
 * every resume and whenever a current-measure BLE frame arrives. Like the other history pages, it
 * relies on HistoricBaseFragment for the profile set by addBundle, the measure query, the row
 * builder and configList.
 */
package com.zensavo.bodypartner.legacy.fragments.histories;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.adapters.HistoricSwipeAdapter;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment for the waist historic.
 *
 */
public class WaistHistoricFragment extends HistoricBaseFragment {

    public static WaistHistoricFragment newInstance(BodyPartnerProfile profile) {
        WaistHistoricFragment fragment = new WaistHistoricFragment();
        fragment.addBundle(profile);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        displayData();
    }

    private void displayData() {
        // With a null profile no query runs, and the list shown earlier stays in place.
        if (this.mProfile == null)
            return;

        // Uses the WAIST measure type; each value is shown as a length row.
        List<Measure> measures = this.mMeasureRequest.getAllMeasuresFromProfile(this.mProfile.getFunctionalId(), Measure.MEASURE_TYPE.WAIST, false);
        List<Map<String, String>> historicDataList = new ArrayList<>();
        // The id list grows in step with the row list, so row i and id i describe the same
        // measure.
        List<Integer> measuresWeightId = new ArrayList<>();
        // An empty query result gives two empty lists, which clears the displayed history.
        if (!measures.isEmpty()) {
            for (Measure measure : measures) {
                historicDataList.add(buildLengthRow(measure.getValue(), measure.getDate()));
                measuresWeightId.add(measure.getId());
            }
        }
        // The key array and the view-id array are paired by index: "value" goes to R.id.value and
        // "date" to R.id.date.
        HistoricSwipeAdapter adapter = new HistoricSwipeAdapter(getActivity(), historicDataList, measuresWeightId, R.layout.historic_list_row,
            new String[]{"value", "date"},
            new int[]{R.id.value, R.id.date});

        configList(adapter);
    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE frameDataType, Constant.Ble.DEVICE_TYPE deviceType) {
        // Frames other than current-measure do not change the list.
        if (frameDataType == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE) {
            displayData();
        }
    }
}
