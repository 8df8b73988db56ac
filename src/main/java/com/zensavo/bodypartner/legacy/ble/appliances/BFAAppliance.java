/*
 * Represents a body-composition scale on the Bluetooth link. The constructor marks it as a scale
 * and builds a GSBleProtocol from its service and characteristic UUIDs plus the shared access
 * code. Parsed frames arrive through onReceiveFrame: a product-info frame stores a device record,
 * and every other frame goes to the base class, which calls back into handleCurrentMeasureFrame
 * for measurements. That method merges the inherited profile, weight and date fields with the
 * scale-only fat mass, hydration and impedance, saves one Measure with a goal update, and marks
 * the profile's first weighing done. reset clears the scale-only readings along with the inherited
 * fields.
 */
package com.zensavo.bodypartner.legacy.ble.appliances;

import com.zensavo.bodypartner.fixgoal.utils.MeasureUtils;
import com.zensavo.bodypartner.legacy.ble.BodyPartnerBleServiceCallback;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.services.GSBleProtocol;

import java.util.UUID;

import timber.log.Timber;

public class BFAAppliance extends DefaultAppliance {

    public final static UUID APPLIANCE_SERVICE_UUID = UUID.fromString(
            "e085ffc0-695d-11e3-b6a8-0002a5d5c51b");
    private final static UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString(
            "e7592160-695d-11e3-99fb-0002a5d5c51b");
    private final static UUID READ_CHARACTERISTIC_UUID = UUID
            .fromString("eda2eec0-695d-11e3-810e-0002a5d5c51b");
    private final static UUID ACCESS_CHARACTERISTIC_UUID = UUID.fromString(
            "672b49c0-d053-11e3-ad6e-0002a5d5c51b");
    /**
     * Scale-only readings filled through the setters below. A value of 0 means the reading was not
     * received and leaves the matching Measure field unset.
     */
    private int fatMass = 0;
    private float hydration = 0.f;
    private int impedance = 0;

    public BFAAppliance() {
        this.type = SCALE_TYPE;
        setBleProtocol(new GSBleProtocol(BodyPartnerBleServiceCallback.class, APPLIANCE_SERVICE_UUID,
                READ_CHARACTERISTIC_UUID, WRITE_CHARACTERISTIC_UUID, ACCESS_CHARACTERISTIC_UUID,
                BLE_ACCESS_CODE));
    }

    public int getFatMass() {
        return fatMass;
    }

    public void setFatMass(int fatMass) {
        this.fatMass = fatMass;
    }

    public float getHydration() {
        return hydration;
    }

    public void setHydration(float hydration) {
        this.hydration = hydration;
    }

    public int getImpedance() {
        return impedance;
    }

    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }

    /**
     * When an account is current, stores a device record carrying only the mapped device type
     * through createOrUpdateDeviceAndPair. Without a current account it logs an error and writes
     * nothing.
     */
    private void handleProductInfoFrame() {
        Account currentAccount = new AccountRequest().getCurrentAccount();
        if (currentAccount == null) {
            Timber.e(
                    "Can not associate appliance because no account is currently used");
            return;
        }

        Device device = new Device();
        device.setType(getDeviceType());

        DeviceRequest deviceRequest = new DeviceRequest();
        deviceRequest.createOrUpdateDeviceAndPair(device);
    }

    @Override
    protected int getDeviceType() {
        // Maps the raw productType to the stored device type: KEY_PRODUCT_TYPE_ACCESS gives 2,
        // KEY_PRODUCT_TYPE_CONTROL gives 3, and anything else, including 0 after reset, gives 1.
        switch (productType) {
            case Constant.Ble.KEY_PRODUCT_TYPE_ACCESS:
                return 2;

            case Constant.Ble.KEY_PRODUCT_TYPE_CONTROL:
                return 3;

            default:
                return 1;
        }
    }

    @Override
    protected void onReceiveFrame(Constant.Ble.FRAME_TYPE type) {

        // Product-info frames are handled here. Every other type, including product status and
        // current measure, falls back to the base dispatch.
        if (type == Constant.Ble.FRAME_TYPE.PRODUCT_INFO) {
            handleProductInfoFrame();
        } else {
            super.onReceiveFrame(type);
        }
    }

    @Override
    protected void handleCurrentMeasureFrame() {
        // A zero sebUID means no profile is known, as after reset, so the frame is dropped before
        // anything is stored.
        if (sebUID == 0L) {
            Timber.w(
                    "Measure of unknown profile received => Ignore it");
            return;
        }
        String sebUidString = String.valueOf(sebUID);

        Measure measure = new Measure();
        // Date, profile, type, value, device and BMI are filled only for a non-zero weight. The
        // raw weight is in tenths, so 725 is stored as 72.5.
        if (userMeasure != 0) {
            measure.setDate(date.getTime());
            measure.setProfileID((int) sebUID);
            measure.setType(Measure.MEASURE_TYPE.WEIGHTING);
            measure.setValue((userMeasure / 10.f));
            measure.setDeviceID(deviceId);

            MeasureRequest measureRequest = new MeasureRequest();
            Measure lastHeightMeasure = measureRequest.getLastMeasure(Measure.MEASURE_TYPE.HEIGHT, sebUID);
            // BMI needs the profile's latest height measure. Without one it is stored as 0;
            // otherwise Utils.getBmi gets the height cast to int and the raw weight still in
            // tenths.
            if (lastHeightMeasure == null) {
                measure.setBmi(0);
            } else {
                measure.setBmi(Utils.getBmi((int) lastHeightMeasure.getValue(), userMeasure));
            }
        }
        if (fatMass != 0) {
            // Fat mass also arrives in tenths, so 253 becomes 25.3. Hydration and impedance are
            // copied unchanged.
            measure.setFatMass(fatMass / 10.f);
        }
        if (hydration != 0) {
            measure.setHydration(hydration);
        }
        if (impedance != 0) {
            measure.setImpedance(impedance);
        }

        measure.setSource("from_body_partner");

        //  Creation of the measurement and update of the goal
        MeasureUtils.createMeasureAndUpdateGoal(measure, new GoalRequest(), new MeasureRequest(), sebUidString);

        // Set first weighing for user
        SettingsRequest settingsRequest = new SettingsRequest();
        // The first-weighing flag is saved only after the measure has been created. A settings row
        // keyed by the sebUID string is created when none exists.
        Settings settings = settingsRequest.getSettings(sebUidString);
        if (settings == null) {
            settings = new Settings();
            settings.setSebUserId(sebUidString);
        }
        settings.setFirstWeighingDone(true);
        settingsRequest.saveSettings(settings);
    }

    // region Reset
    @Override
    public void reset() {
        // Base fields are cleared first, then the scale-only readings. Their zero checks in
        // handleCurrentMeasureFrame then skip them until new frames set them.
        super.reset();
        fatMass = 0;
        impedance = 0;
        hydration = 0;
    }
    // endregion Reset

    // region toString
    @Override
    public String toString() {
        return super.toString()
                + " | fatMass = "
                + fatMass
                + " | impedance = "
                + impedance
                + " | hydration = "
                + hydration;
    }
    // endregion toString

}
