/*
 * Represents a body-measuring tape on the Bluetooth link, marked as MEASURER_TYPE and set up like
 * the scale with its own service and characteristic UUIDs. It adds no frame types of its own, so
 * product-status and current-measure frames go through the base dispatch. A current-measure frame
 * becomes one Measure whose body zone comes from dataMeasurementType. That measure is saved with a
 * goal update before the profile's first-measure flag is stored.
 */
package com.zensavo.bodypartner.legacy.ble.appliances;

import com.zensavo.bodypartner.fixgoal.utils.MeasureUtils;
import com.zensavo.bodypartner.legacy.ble.BodyPartnerBleServiceCallback;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.modble.services.GSBleProtocol;

import java.util.UUID;

import timber.log.Timber;

public class DTMAppliance extends DefaultAppliance {

    public final static UUID APPLIANCE_SERVICE_UUID = UUID.fromString(
            "ac13c4c0-1046-11e5-9f70-0002a5d5c51b");
    private final static UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString(
            "daf65500-1046-11e5-9813-0002a5d5c51b");
    private final static UUID READ_CHARACTERISTIC_UUID = UUID.fromString(
            "cf801120-1046-11e5-a6d8-0002a5d5c51b");
    private final static UUID ACCESS_CHARACTERISTIC_UUID = UUID.fromString(
            "672b49c0-d053-11e3-ad6e-0002a5d5c51b");

    public DTMAppliance() {
        this.type = MEASURER_TYPE;
        setBleProtocol(new GSBleProtocol(BodyPartnerBleServiceCallback.class, APPLIANCE_SERVICE_UUID,
                READ_CHARACTERISTIC_UUID, WRITE_CHARACTERISTIC_UUID, ACCESS_CHARACTERISTIC_UUID,
                BLE_ACCESS_CODE));
    }

    @Override
    protected void handleCurrentMeasureFrame() {
        // No known profile (sebUID 0) means the reading is dropped with a warning and nothing is
        // stored.
        if (sebUID == 0L) {
            Timber.w(
                    "Measure of unknown profile received => Ignore it");
            return;
        }
        String sebUidString = String.valueOf(sebUID);

        // Set first measure for user
        SettingsRequest settingsRequest = new SettingsRequest();
        // Settings are loaded up front, or created for this sebUID, but are saved only once the
        // measure has been accepted below.
        Settings settings = settingsRequest.getSettings(sebUidString);
        if (settings == null) {
            settings = new Settings();
            settings.setSebUserId(sebUidString);
        }

        Measure measure = new Measure();
        measure.setDate(date.getTime());
        measure.setProfileID((int) sebUID);
        // The raw reading is in tenths, so 853 is stored as 85.3.
        measure.setValue((userMeasure / 10.f));
        measure.setDeviceID(deviceId);
        // Codes 3 to 8 select the body zone; for example, 4 gives WAIST. Any other code logs an
        // error and returns, so neither the measure nor the first-measure flag is saved.
        switch (dataMeasurementType) {
            case 3:
                measure.setType(Measure.MEASURE_TYPE.HIP);
                break;
            case 4:
                measure.setType(Measure.MEASURE_TYPE.WAIST);
                break;
            case 5:
                measure.setType(Measure.MEASURE_TYPE.CHEST);
                break;
            case 6:
                measure.setType(Measure.MEASURE_TYPE.CALF);
                break;
            case 7:
                measure.setType(Measure.MEASURE_TYPE.THIGH);
                break;
            case 8:
                measure.setType(Measure.MEASURE_TYPE.ARM);
                break;
            default:
                Timber.e("invalid dataMeasurementType: %s", dataMeasurementType);
                return;
        }

        measure.setSource("from_body_partner");

        //  Creation of the measurement and update of the goal
        MeasureUtils.createMeasureAndUpdateGoal(measure, new GoalRequest(), new MeasureRequest(), sebUidString);

        settings.setFirstMeasureDone(true);
        settingsRequest.saveSettings(settings);
    }

    @Override
    protected int getDeviceType() {
        // The stored device type for this appliance is always 0, whatever productType holds.
        return 0;
    }


}
