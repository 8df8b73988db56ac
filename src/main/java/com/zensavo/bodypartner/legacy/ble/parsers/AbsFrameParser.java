/*
 * Parses text BLE frames from a body-analysis appliance and pushes the decoded values into the
 * appliance object that getAppliance supplies. A frame enters through actionForFrame, which stores
 * it on the appliance and dispatches on the class byte at index 1. System frames go to the
 * ACK/NOK/NACK handler, and subclasses route device frames to actionForContent, which dispatches
 * on the content ID at index 3. Each content parser first checks the payload length byte at index
 * 2, then calls the appliance setters and frameParsed with a frame type. Status, current-measure
 * and history layouts are left to subclasses.
 */
package com.zensavo.bodypartner.legacy.ble.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.zensavo.bodypartner.application.managers.FabricManager;
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.ByteUtils;
import com.zensavo.modble.parsers.GSFrameParser;

import java.util.Calendar;

import timber.log.Timber;

public abstract class AbsFrameParser extends GSFrameParser {

    /**
     * Class-byte values compared with the byte at INDEX_TYPE. Value 0 routes to the system handler
     * and value 5 is only logged. The package-visible 16 and 32 are for subclasses that switch on
     * the device class.
     */
    private static final byte CC_AFTER_SALE_REQUEST = 5;
    private static final byte CC_SYS_REQUEST = 0;
    static final byte CC_DTM_DEVICE = 32;
    static final byte CC_BFA_DEVICE = 16;

    //Content type
    private static final byte CT_SEND_INFO_SW = Utils.Conversion.intToUnsignedByte(146);
    private static final byte CT_ACK = 6;
    private static final byte CT_ASK_INFO_SW = 7;
    private static final byte CT_NACK = 21;

    //Content ID
    private static final byte CT_ENTERING_OFF_STATE = 0x50;
    private static final byte CT_WRITE_TEST_PRODUCT_INFO = 0x0a;
    private static final byte CT_NOK = 0x10;
    private static final byte CT_OK = 0x11;
    private static final byte CT_PRODUCT_STATUS_BFA_DTM = 0x39;
    private static final byte CT_PRODUCT_TYPE_BFA_DTM = 0x40;
    private static final byte CT_SEND_USER_CURRENT_DATA = 0x41;
    private static final byte CT_SEND_USER_HISTORY = 0x42;
    private static final byte CT_SEND_USER_PROFILE = 0x44;

    //Frame structure
    private static final int INDEX_PAYLOAD = 2;
    private static final int INDEX_CONTENT_ID = 3;

    /**
     * Positions shared with subclasses. Data fields start at index 4, and multi-byte fields are
     * read as inclusive ranges of these indexes.
     */
    static final int INDEX_TYPE = 1;
    static final int INDEX_DATA_4 = 4;
    static final int INDEX_DATA_5 = 5;
    static final int INDEX_DATA_6 = 6;
    static final int INDEX_DATA_7 = 7;
    static final int INDEX_DATA_8 = 8;
    static final int INDEX_DATA_9 = 9;
    static final int INDEX_DATA_10 = 10;
    static final int INDEX_DATA_11 = 11;
    static final int INDEX_DATA_12 = 12;
    static final int INDEX_DATA_13 = 13;
    static final int INDEX_DATA_14 = 14;
    static final int INDEX_DATA_15 = 15;
    static final int INDEX_DATA_16 = 16;
    static final int INDEX_DATA_17 = 17;
    static final int INDEX_DATA_18 = 18;
    static final int INDEX_DATA_19 = 19;
    static final int INDEX_DATA_20 = 20;

    AbsFrameParser(Context context, Class<? extends GSBleAppliance> applianceClass) {
        super(context, applianceClass);
    }

    @Override
    protected String actionForFrame(final GSBleAppliance gsAppliance, final String bleFrame) {
        // Do not parse frame if device is not set
        if (gsAppliance.getDevice() == null || bleFrame == null) {
            return null;
        }
        gsAppliance.setLastFrame(bleFrame);
        return actionForFirstByte(bleFrame);
    }

    /**
     * Default dispatch on the class byte. It always returns the frame it was given, and subclasses
     * override it and fall back to it for classes they do not handle.
     */
    protected String actionForFirstByte(final String bleFrame) {
        final int firstByteValue = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_TYPE);

        switch (firstByteValue) {
            case CC_SYS_REQUEST:
                actionForContentSysRequest(bleFrame);
                break;

            case CC_AFTER_SALE_REQUEST:
                Timber.i("After sale frame received: %s", bleFrame);
                break;

            default:
                Timber.e("#actionForFirstByte: First byte unknown %s", firstByteValue);
                break;
        }
        return bleFrame;
    }

    /**
     * Turns a system frame's content ID into an ACK, NOK or NACK notification on the appliance.
     * Unknown IDs are only logged.
     */
    private void actionForContentSysRequest(String bleFrame) {
        DefaultAppliance appliance = getAppliance();
        final int contentIdValue = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_CONTENT_ID);

        switch (contentIdValue) {
            case CT_ACK:
                appliance.frameParsed(Constant.Ble.FRAME_TYPE.ACK);
                break;

            case CT_NOK:
                // The error code is read from characters 8 and 9 of the frame text. It is stored
                // before frameParsed(NOK), so it is already on the appliance when the NOK frame
                // type is reported.
                final Constant.Ble.BLE_ERROR_CODE bleErrorCode = Constant.Ble.BLE_ERROR_CODE.fromStringValue(bleFrame.substring(8, 10));
                appliance.setErrorCode(bleErrorCode);
                appliance.frameParsed(Constant.Ble.FRAME_TYPE.NOK);
                break;

            case CT_NACK:
                appliance.frameParsed(Constant.Ble.FRAME_TYPE.NACK);
                break;

            default:
                Timber.e("#actionForContentSysRequest: Content id unknown %s", contentIdValue);
                break;
        }
    }


    /**
     * Entry point for device frames, called by subclasses once the class byte matches their
     * device. A null appliance or a null or empty frame stops parsing with a log line.
     * Current-data and history frames are passed without the appliance because the subclass
     * parsers fetch their own.
     */
    void actionForContent(String bleFrame) {
        DefaultAppliance appliance = getAppliance();
        if (appliance == null) {
            Timber.e("Appliance is NULL: abort parsing");
            return;
        }

        if (TextUtils.isEmpty(bleFrame)) {
            Timber.e("Frame is NULL or empty: abort parsing");
            return;
        }

        final int contentIdValue = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_CONTENT_ID);

        switch (contentIdValue) {
            case CT_OK:
                parsingOkFrame(appliance, bleFrame);
                break;

            case CT_PRODUCT_TYPE_BFA_DTM:
                parsingProductTypeFrame(appliance, bleFrame);
                break;

            case CT_PRODUCT_STATUS_BFA_DTM:
                parsingProductStatusFrame(appliance, bleFrame);
                break;

            case CT_SEND_USER_PROFILE:
                parsingUserProfileFrame(appliance, bleFrame);
                break;

            case CT_SEND_USER_CURRENT_DATA:
                parsingUserCurrentDataFrame(bleFrame);
                break;

            case CT_SEND_USER_HISTORY:
                parsingUserHistoryFrame(bleFrame);
                break;

            case CT_ENTERING_OFF_STATE:
                parsingEnteringOffStateFrame(appliance);
                break;

            default:
                Timber.e("Unknown content ID: %s", contentIdValue);
                break;
        }
    }

    protected abstract void parsingProductStatusFrame(final DefaultAppliance appliance, final String frame);

    protected abstract void parsingUserHistoryFrame(final String bleFrame);

    protected abstract void parsingUserCurrentDataFrame(final String bleFrame);

    protected abstract DefaultAppliance getAppliance();

    /**
     * Reads the declared payload length byte at index 2. Each parser compares this with
     * getParsingDataLength for its last field before reading anything.
     */
    int getDataLength(String bleFrame) {
        return ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_PAYLOAD);
    }

    /**
     * The count covers data bytes startIndex through endIndex inclusive, plus one for the content
     * ID byte. For example, (4, 20) gives 20 - 4 + 1 + 1 = 18.
     */
    int getParsingDataLength(int startIndex, int endIndex) {
        int dataLengthTag = 1;
        return endIndex - startIndex + 1 + dataLengthTag;
    }

    /**
     * Sets the frame type before calling frameParsed, the same order every parser here uses.
     */
    private void parsingEnteringOffStateFrame(DefaultAppliance appliance) {

        appliance.setFrameType(Constant.Ble.FRAME_TYPE.ENTERING_OFF_STATE);
        appliance.frameParsed(Constant.Ble.FRAME_TYPE.ENTERING_OFF_STATE);
    }

    private void parsingProductTypeFrame(final DefaultAppliance appliance, final String bleFrame) {

        // A product-type frame must declare a payload length of 18, that is data bytes 4 to 20
        // plus the content ID.
        if (getParsingDataLength(INDEX_DATA_4, INDEX_DATA_20) == getDataLength(bleFrame)) {

            //retrieving productMarketCode
            String productMarketCode = "";
            // The market code mixes characters and decimal numbers. Bytes 4, 5 and 8 are appended
            // as characters, and bytes 6, 7 and 9 as decimal text. For example, 0x41 0x42 0x01
            // 0x0C 0x43 0x07 gives "AB112C7".
            productMarketCode += (char) ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_4);
            productMarketCode += (char) ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_5);
            productMarketCode += ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_6);
            productMarketCode += ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_7);
            productMarketCode += (char) ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_8);
            productMarketCode += ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_9);

            int productType = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_10);
            int codeSupplier = ByteUtils.getIntInHexAtRange(bleFrame, INDEX_DATA_11, INDEX_DATA_13);
            // A single byte, byte 14, is widened to long here, while the other parsers read sebUID
            // from a four-byte range.
            long sebUid = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_14);
            int applianceType = ByteUtils.getIntInHexAtRange(bleFrame, INDEX_DATA_15, INDEX_DATA_16);
            long deviceId = ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_17, INDEX_DATA_20);

            appliance.setProductMarketCode(productMarketCode);
            appliance.setProductModel(productType);
            appliance.setSupplierCode(codeSupplier);
            appliance.setSebUID(sebUid);
            appliance.setProductType(applianceType);
            appliance.setDeviceId(deviceId);

            appliance.setFrameType(Constant.Ble.FRAME_TYPE.PRODUCT_INFO);
            appliance.frameParsed(Constant.Ble.FRAME_TYPE.PRODUCT_INFO);
        } else {
            // On a length mismatch the frame is reported through invalidBLEFrameReceived and its
            // character count is logged. No setter or frameParsed call runs, so the appliance
            // keeps its previous values.
            FabricManager.INSTANCE.invalidBLEFrameReceived(bleFrame);
            Timber.e("#parsingProductTypeFrame: Wrong frame length (%d)", bleFrame.length());
        }
    }

    private void parsingUserProfileFrame(final DefaultAppliance appliance, final String bleFrame) {

        // A profile frame must declare a payload length of 17, that is data bytes 4 to 19 plus the
        // content ID.
        if (getParsingDataLength(INDEX_DATA_4, INDEX_DATA_19) == getDataLength(bleFrame)) {
            long sebUID = ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_4, INDEX_DATA_7);
            // Joins the hex text of bytes 8 to 11 and converts it back to a string, so the pseudo
            // is four bytes of text.
            String userPseudo = ByteUtils.convertHexToString(ByteUtils.getHexInByteAtIndex(bleFrame, INDEX_DATA_8) +
                    ByteUtils.getHexInByteAtIndex(bleFrame, INDEX_DATA_9) +
                    ByteUtils.getHexInByteAtIndex(bleFrame, INDEX_DATA_10) +
                    ByteUtils.getHexInByteAtIndex(bleFrame, INDEX_DATA_11));
            // The year byte is an offset from 1900, so a raw value n becomes year 1900 + n.
            int birthDateYear = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_12) + 1900;
            int birthDateMonth = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_13);
            int birthDateDay = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_14);
            int userWeight = ByteUtils.getIntInHexAtRange(bleFrame, INDEX_DATA_15, INDEX_DATA_16);
            int userHeight = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_17);
            int userSexAndUnit = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_18);
            int memoryAndOnBoardingStatus = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_19);

            appliance.setSebUID(sebUID);
            appliance.setUserPseudo(userPseudo);

            Calendar userBirthDate = Calendar.getInstance();
            // Calendar months are zero-based, hence the - 1. The calendar is not cleared, so the
            // time-of-day fields keep the current time.
            userBirthDate.set(birthDateYear, birthDateMonth - 1, birthDateDay);

            appliance.setUserBirthdate(userBirthDate);
            appliance.setReferenceWeight(userWeight);
            appliance.setUserHeight(userHeight);
            appliance.setUserSexAndUnit(userSexAndUnit);
            appliance.setMemoryAndOnBoardingStatus(memoryAndOnBoardingStatus);

            appliance.setFrameType(Constant.Ble.FRAME_TYPE.PROFILE_INFO);
            appliance.frameParsed(Constant.Ble.FRAME_TYPE.PROFILE_INFO);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(bleFrame);
            Timber.e("#parsingUserProfileFrame: Wrong frame length (%d)", bleFrame.length());
        }
    }

    private void parsingOkFrame(final DefaultAppliance appliance, final String bleFrame) {

        // An OK frame must declare a payload length of 10, that is data bytes 4 to 12 plus the
        // content ID.
        if (getParsingDataLength(INDEX_DATA_4, INDEX_DATA_12) == getDataLength(bleFrame)) {
            long deviceId = ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_4, INDEX_DATA_7);
            long sebUID = ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_8, INDEX_DATA_11);
            int activeHistory = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_12);

            appliance.setDeviceId(deviceId);
            appliance.setSebUID(sebUID);
            appliance.setActiveHistory(activeHistory);

            appliance.setFrameType(Constant.Ble.FRAME_TYPE.OK);
            appliance.frameParsed(Constant.Ble.FRAME_TYPE.OK);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(bleFrame);
            Timber.e("#parsingOkFrame: Wrong frame length (%d)", bleFrame.length());
        }
    }
}
