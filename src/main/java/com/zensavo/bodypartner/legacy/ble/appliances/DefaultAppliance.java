/*
 * Abstract base for the app's Bluetooth appliances, holding the fields a parser fills from
 * product-info, product-status, current-measure, history and error frames. After a frame's fields
 * are set, frameParsed runs the per-type handling in onReceiveFrame and then broadcasts the frame
 * type and a scale-or-measurer device type within the app. Product-status frames are handled here
 * by saving a paired Device for the current account. Current-measure handling and the stored
 * device type come from subclasses through the two abstract methods. reset returns the frame
 * fields to their starting values, and toString dumps them for logging.
 */
package com.zensavo.bodypartner.legacy.ble.appliances;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.ByteUtils;

import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public abstract class DefaultAppliance extends GSBleAppliance {

    /**
     * The two accepted values of type. SCALE_TYPE selects BFA_DEVICE in the broadcast, and setType
     * accepts only these two.
     */
    public static final int SCALE_TYPE = 0;
    public static final int MEASURER_TYPE = 1;

    // Access code is used to secure the access to appliance
    protected static final String BLE_ACCESS_CODE = ByteUtils.convertByteToHex(new byte[]{'<', 'A',
        'C', 'C', 'E', 'S', 'S', '_', 'C', 'O', 'D', 'E', '>'});

    /* Global fields of the Frame */
    protected Constant.Ble.FRAME_TYPE frameType;
    /* Product Info frame */
    protected String productMarketCode = "";
    protected int productModel;
    protected int supplierCode;
    /**
     * Read by the scale's getDeviceType to choose the stored device type; reset sets it back to 0.
     */
    protected int productType;
    /* Product Status frame */
    protected int batteryLevel;
    protected int numberProfile;
    protected int activeHistory;
    protected int activeProfile;
    protected int activeMeasureZone;
    protected int memoryAndOnBoardingStatus;
    protected Calendar applianceDate;
    protected int historyDataStream;
    /* PRODUCT SETTING RX - Host is Mobile */
    protected int type = -1;
    /* PRODUCT PARAMETERS SAVE - Host is Mobile */
    protected long deviceId;
    protected String userPseudo = "";
    protected Calendar userBirthdate;
    protected int referenceWeight;
    protected int userHeight;
    protected int userSexAndUnit;
    /* Current Measure frame */
    protected int dataMeasurementType;
    /**
     * Raw reading in tenths of the unit; subclasses divide it by 10 before storing.
     */
    protected int userMeasure;
    /**
     * Measurement time; subclasses store its getTime() as the measure date, so it must be set
     * before a measure frame that records a reading is handled.
     */
    protected Calendar date;
    /* History frame */
    protected Date acquisitionDate;
    /* Error frame */
    protected Constant.Ble.BLE_ERROR_CODE errorCode = Constant.Ble.BLE_ERROR_CODE.ERROR_UNKNOWN;
    /* General variables */
    protected Context context;
    /**
     * Profile identifier for the current measurement. The value 0 marks an unknown profile, and
     * both subclasses then ignore measure frames.
     */
    protected long sebUID;

    /**
     * Package-private, so only appliance classes in this package can extend it. Pairing requests
     * are not accepted automatically.
     */
    DefaultAppliance() {
        setAutoAcceptPairingRequest(false);
    }

    /**
     * Must be set before frameParsed, which passes it to LocalBroadcastManager.getInstance.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Handling runs before the broadcast, so receivers are notified only after the frame's data
     * has been stored. The intent action and the frame extra share one key. The device-type extra
     * is BFA_DEVICE only when type is SCALE_TYPE; MEASURER_TYPE and the initial -1 both give
     * DTM_DEVICE.
     */
    public void frameParsed(Constant.Ble.FRAME_TYPE frameType) {
        onReceiveFrame(frameType);

        // Notify other components that the frame type is obtained
        Intent intent = new Intent("key_intent_ble_frame_type");
        intent.putExtra("key_intent_ble_frame_type", frameType);
        intent.putExtra("key_intent_ble_device_type",
                type == SCALE_TYPE ? Constant.Ble.DEVICE_TYPE.BFA_DEVICE : Constant.Ble.DEVICE_TYPE.DTM_DEVICE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                intent);
    }

    protected void onReceiveFrame(Constant.Ble.FRAME_TYPE frameType) {
        // Only product-status and current-measure frames act here; any other type is just logged.
        // Subclasses override this to take extra frame types first, as the scale does with product
        // info.
        switch (frameType) {
            case PRODUCT_STATUS:
                handleProductStatusFrame();
                break;

            case CURRENT_MEASURE:
                handleCurrentMeasureFrame();
                break;

            default:
                Timber.i("MISSING CASE FOR THIS FRAME TYPE: %s", frameType.toString());
        }
    }

    private void handleProductStatusFrame() {
        // With no current account nothing is stored. Otherwise the record combines the serial
        // number from deviceId, the account id, the current time as acquisition date, the subclass
        // device type and the MAC address of the inherited device, and it is saved as paired.
        Account currentAccount = new AccountRequest().getCurrentAccount();
        if (currentAccount == null) {
            Timber.e(
                    "Can not associate appliance because no account is currently used");
            return;
        }
        Device device = new Device();
        device.setSerialNumber(deviceId);
        device.setAssociatedAccountID(currentAccount.getId());
        device.setAcquisitionDate(new Date());
        device.setType(getDeviceType());
        device.setMacAddress(this.device.getAddress());
        device.setPaired(true);

        DeviceRequest deviceRequest = new DeviceRequest();
        deviceRequest.createOrUpdateDeviceAndPair(device);
    }

    /**
     * Device type written to stored Device records; each subclass supplies its own mapping.
     */
    protected abstract int getDeviceType();

    /**
     * Called for each current-measure frame. Implementations read sebUID, userMeasure, date and
     * deviceId, which the parser must set before calling frameParsed.
     */
    protected abstract void handleCurrentMeasureFrame();

    public int getType() {
        return type;
    }

    /**
     * Values other than SCALE_TYPE or MEASURER_TYPE are ignored and leave type unchanged.
     */
    public void setType(int value) {
        if (value == 0 || value == 1) {
            type = value;
        }
    }

    public Constant.Ble.FRAME_TYPE getFrameType() {
        return frameType;
    }

    public void setFrameType(Constant.Ble.FRAME_TYPE frameType) {
        this.frameType = frameType;
    }

    public String getProductMarketCode() {
        return productMarketCode;
    }

    public void setProductMarketCode(String productCode) {
        this.productMarketCode = productCode;
    }

    public int getProductModel() {
        return productModel;
    }

    public void setProductModel(int productCode) {
        this.productModel = productCode;
    }

    public int getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(int productCode) {
        this.supplierCode = productCode;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productCode) {
        this.productType = productCode;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getNumberProfile() {
        return numberProfile;
    }

    public void setNumberProfile(int numberProfile) {
        this.numberProfile = numberProfile;
    }

    public int getActiveHistory() {
        return activeHistory;
    }

    public void setActiveHistory(int activeHistory) {
        this.activeHistory = activeHistory;
    }

    public int getActiveProfile() {
        return activeProfile;
    }

    public void setActiveProfile(int activeProfile) {
        this.activeProfile = activeProfile;
    }

    public int getActiveMeasureZone() {
        return activeMeasureZone;
    }

    public void setActiveMeasureZone(int activeMeasureZone) {
        this.activeMeasureZone = activeMeasureZone;
    }

    public int getMemoryAndOnBoardingStatus() {
        return memoryAndOnBoardingStatus;
    }

    public void setMemoryAndOnBoardingStatus(int memoryAndOnBoardingStatus) {
        this.memoryAndOnBoardingStatus = memoryAndOnBoardingStatus;
    }

    // region Seb UID
    public long getSebUID() {
        return sebUID;
    }

    public void setSebUID(long sebUID) {
        this.sebUID = sebUID;
    }
    // endregion Seb UID

    // region Device id
    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
    // endregion Device id

    // region Appliance date
    public Calendar getApplianceDate() {
        return applianceDate;
    }

    public void setApplianceDate(Calendar applianceDate) {
        this.applianceDate = applianceDate;
    }
    // endregion Appliance date

    // region Pseudo
    public String getUserPseudo() {
        return userPseudo;
    }

    public void setUserPseudo(String userPseudo) {
        this.userPseudo = userPseudo;
    }
    // endregion Pseudo

    // region Birth date
    public Calendar getUserBirthdate() {
        return userBirthdate;
    }

    public void setUserBirthdate(Calendar userBirthdate) {
        this.userBirthdate = userBirthdate;
    }
    // endregion Birth date

    public int getReferenceWeight() {
        return referenceWeight;
    }

    public void setReferenceWeight(int referenceWeight) {
        this.referenceWeight = referenceWeight;
    }

    public int getUserHeight() {
        return userHeight;
    }

    public void setUserHeight(int userHeight) {
        this.userHeight = userHeight;
    }

    public int getUserSexAndUnit() {
        return userSexAndUnit;
    }

    public void setUserSexAndUnit(int userSexAndUnit) {
        this.userSexAndUnit = userSexAndUnit;
    }

    public int getDataMeasurementType() {
        return dataMeasurementType;
    }

    public void setDataMeasurementType(int dataMeasurementType) {
        this.dataMeasurementType = dataMeasurementType;
    }

    public int getUserMeasure() {
        return userMeasure;
    }

    public void setUserMeasure(int userMeasure) {
        this.userMeasure = userMeasure;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getHistoryDataStream() {
        return historyDataStream;
    }

    public void setHistoryDataStream(int val) {
        historyDataStream = val;
    }

    public Date getAcquisitionDate() {
        return acquisitionDate;
    }

    public void setAcquisitionDate(Date acquisitionDate) {
        this.acquisitionDate = acquisitionDate;
    }

    public Constant.Ble.BLE_ERROR_CODE getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Constant.Ble.BLE_ERROR_CODE errorCode) {
        this.errorCode = errorCode;
    }

    // region Reset
    @Override
    public void reset() {
        // Every frame field returns to its starting value. Because sebUID goes back to 0, measure
        // frames are ignored until a new profile id arrives. The type and context fields are not
        // touched, so the appliance kind and the broadcast target survive a reset.
        super.reset();
        frameType = null;
        sebUID = 0L;
        productMarketCode = "";
        productModel = 0;
        supplierCode = 0;
        productType = 0;
        batteryLevel = 0;
        numberProfile = 0;
        activeHistory = 0;
        activeProfile = 0;
        activeMeasureZone = 0;
        memoryAndOnBoardingStatus = 0;
        applianceDate = null;
        historyDataStream = 0;
        deviceId = 0;
        userPseudo = "";
        userBirthdate = null;
        referenceWeight = 0;
        userHeight = 0;
        userSexAndUnit = 0;
        dataMeasurementType = 0;
        userMeasure = 0;
        date = null;
        acquisitionDate = null;
        // errorCode returns to ERROR_UNKNOWN, its initial value, rather than null; toString calls
        // getHexValue on it.
        errorCode = Constant.Ble.BLE_ERROR_CODE.ERROR_UNKNOWN;
    }
    // endregion Reset

    // region toString
    @Override
    public String toString() {
        // Null calendars print as empty text, while acquisitionDate is appended as is, so a null
        // one prints as "null".
        return super.toString()
                + " | sebUID = "
                + sebUID
                + " | productMarketCode = "
                + productMarketCode
                + " | productModel = "
                + productModel
                + " | supplierCode = "
                + supplierCode
                + " | productType = "
                + productType
                + " | batteryLevel = "
                + batteryLevel
                + " | numberProfile = "
                + numberProfile
                + " | activeHistory = "
                + activeHistory
                + " | activeProfile = "
                + activeProfile
                + " | activeMeasureZone = "
                + activeMeasureZone
                + " | memoryAndOnBoardingStatus = "
                + memoryAndOnBoardingStatus
                + " | applianceDate = "
                + (applianceDate == null ? "" : applianceDate)
                + " | historyDataStream = "
                + historyDataStream
                + " | deviceId = "
                + deviceId
                + " | userPseudo = "
                + userPseudo
                + " | userBirthdate = "
                + (userBirthdate == null ? "" : userBirthdate)
                + " | referenceWeight = "
                + referenceWeight
                + " | userHeight = "
                + userHeight
                + " | userSexAndUnit = "
                + userSexAndUnit
                + " | dataMeasurementType = "
                + dataMeasurementType
                + " | userMeasure = "
                + userMeasure
                + " | date = "
                + (date == null ? "" : date)
                + " | acquisitionDate = "
                + acquisitionDate
                + " | errorCode = "
                + errorCode.getHexValue();
    }
    // endregion toString
}
