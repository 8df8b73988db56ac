/*
 * Decodes hex-string BLE frames from a DTM appliance and copies their fields onto an appliance
 * object. actionForFirstByte dispatches on the byte at index 1: 0x20 goes to actionForContent,
 * 0x10 is only logged, and any other value goes to the base parser. The three parsing overrides
 * handle product status, current measure and history frames. Each one checks the frame's data
 * length, reads fixed byte offsets, stores them through setters and ends with frameParsed. A wrong
 * length is reported to FabricManager and logged instead.
 */
package com.zensavo.bodypartner.legacy.ble.parsers;

import android.content.Context;

import com.zensavo.bodypartner.application.managers.FabricManager;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.ByteUtils;

import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class DTMFrameParser extends AbsFrameParser {

    public DTMFrameParser(Context applicationContext, Class<? extends GSBleAppliance> applianceType) {
        super(applicationContext, applianceType);
    }

    @Override
    protected DTMAppliance getAppliance() {
        // getAppliance reads the DTM appliance from the shared singleton on each call, and the
        // user-data and history parsers write into it. parsingProductStatusFrame instead writes
        // into the appliance its caller passes in.
        return ConnectedAppliancesSingleton.getInstance().getDTMAppliance();
    }

    @Override
    protected String actionForFirstByte(String frame) {
        // Index 1 is the second byte of the frame and selects the frame family; unknown values
        // fall back to the generic handling of the base parser.
        int localIntInHexAtIndex = ByteUtils.getIntInHexAtIndex(frame, 1);
        switch (localIntInHexAtIndex) {
            case 32 /** 0x20 */:
                actionForContent(frame);
                break;
            case 16 /** 0x10 */:
                // A 0x10 frame is logged here and not parsed, so none of its content reaches the
                // appliance.
                Timber.wtf("BFA FRAME IN DTM PARSER !");
                break;
            default:
                super.actionForFirstByte(frame);
                break;
        }
        // Whatever super.actionForFirstByte returns is not passed on, so callers get the same
        // string for every frame.
        return "";
    }

    @Override
    protected void parsingProductStatusFrame(DefaultAppliance applianceParsing, String frame) {

        // Parsing happens only when the data length carried by the frame equals the span from byte
        // 4 to byte 20 as computed by getParsingDataLength. Otherwise no field of the appliance
        // changes and frameParsed is not called.
        if (getParsingDataLength(4, 20) == getDataLength(frame)) {
            // Layout: bytes 4 to 7 device ID; 8 to 12 year offset from 1900, month, day, hour and
            // minute; 13 battery level; 14 profile count; 15 active history; 16 to 19 UID; 20
            // active measure zone.
            long deviceId = ByteUtils.getLongInHexAtRange(frame, 4, 7);
            int year = ByteUtils.getIntInHexAtIndex(frame, 8) + 1900;
            int month = ByteUtils.getIntInHexAtIndex(frame, 9);
            int day = ByteUtils.getIntInHexAtIndex(frame, 10);
            int hour = ByteUtils.getIntInHexAtIndex(frame, 11);
            int min = ByteUtils.getIntInHexAtIndex(frame, 12);
            int batteryLevel = ByteUtils.getIntInHexAtIndex(frame, 13);
            int numberProfile = ByteUtils.getIntInHexAtIndex(frame, 14);
            int activeHistory = ByteUtils.getIntInHexAtIndex(frame, 15);
            long sebUid = ByteUtils.getLongInHexAtRange(frame, 16, 19);
            int activeMeasureZone = ByteUtils.getIntInHexAtIndex(frame, 20);

            DefaultAppliance appliance = applianceParsing;
            appliance.setDeviceId(deviceId);
            Calendar applianceDate = Calendar.getInstance();
            // The device counts months from 1 while Calendar counts from 0, so a month byte of 1
            // becomes 0 (January). This calendar is not cleared first, so its seconds and
            // milliseconds keep the values of the moment of parsing.
            applianceDate.set(year, --month, day, hour, min);
            appliance.setFrameType(Constant.Ble.FRAME_TYPE.PRODUCT_STATUS);
            appliance.setApplianceDate(applianceDate);

            // Only the first status frame stamps the acquisition date, so later frames leave it at
            // that first reception time.
            if (appliance.getAcquisitionDate() == null) {
                appliance.setAcquisitionDate(new Date());
            }
            appliance.setBatteryLevel(batteryLevel);
            appliance.setNumberProfile(numberProfile);
            appliance.setActiveHistory(activeHistory);
            appliance.setSebUID(sebUid);
            appliance.setActiveMeasureZone(activeMeasureZone);

            // frameParsed runs last, after every field of the frame has been stored on the
            // appliance.
            appliance.frameParsed(Constant.Ble.FRAME_TYPE.PRODUCT_STATUS);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(frame);
            Timber.e("#parsingProductStatusFrame: Wrong frame length (%d)", frame.length());
        }
    }

    @Override
    protected void parsingUserCurrentDataFrame(String frame) {
        DTMAppliance appliance = getAppliance();

        if (getParsingDataLength(4, 18) == getDataLength(frame)) {
            long sebUID = ByteUtils.getLongInHexAtRange(frame, 4, 7);
            int idType = ByteUtils.getIntInHexAtIndex(frame, 8);
            // Bytes 9 to 11 are not read; the user ID spans bytes 12 and 13.
            int userID = ByteUtils.getIntInHexAtRange(frame, 12, 13);
            // When the date bytes are all 0xFF, this calendar stays at the current time, so the
            // measure is dated at reception.
            Calendar date = Calendar.getInstance();

            // five date bytes all set to 0xFF mean no valid date
            if (ByteUtils.getLongInHexAtRange(frame, 14, 18) == 1099511627775L) {
                Timber.d("Measure with invalid date format received");
            } else {
                int year = (ByteUtils.getIntInHexAtIndex(frame, 14) + 1900);
                int month = ByteUtils.getIntInHexAtIndex(frame, 15);
                int day = ByteUtils.getIntInHexAtIndex(frame, 16);
                int hour = ByteUtils.getIntInHexAtIndex(frame, 17);
                int min = ByteUtils.getIntInHexAtIndex(frame, 18);

                // Clearing first zeroes the seconds and milliseconds, unlike the status frame
                // date, so the measure time holds only the fields the device sent.
                date.clear();
                date.set(year, --month, day, hour, min);
            }

            appliance.setSebUID(sebUID);
            appliance.setDataMeasurementType(idType);
            appliance.setUserMeasure(userID);
            appliance.setDate(date);
            appliance.setFrameType(Constant.Ble.FRAME_TYPE.CURRENT_MEASURE);

            appliance.frameParsed(Constant.Ble.FRAME_TYPE.CURRENT_MEASURE);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(frame);
            Timber.e("#parsingUserCurrentDataFrame: Wrong frame length (%d)", frame.length());
        }
    }

    @Override
    protected void parsingUserHistoryFrame(String frame) {
        DTMAppliance appliance = getAppliance();

        if (getParsingDataLength(4, 19) == getDataLength(frame)) {
            // The history layout is the user-data layout shifted by one byte. Byte 4 holds the
            // history data stream, so the UID, type, user ID and date each start one byte later
            // (for example, the date spans 15 to 19 instead of 14 to 18).
            int historyDataStream = ByteUtils.getIntInHexAtIndex(frame, 4);
            long sebUID = ByteUtils.getLongInHexAtRange(frame, 5, 8);
            int idType = ByteUtils.getIntInHexAtIndex(frame, 9);
            int userId = ByteUtils.getIntInHexAtRange(frame, 13, 14);
            Calendar date = Calendar.getInstance();

            // five date bytes all set to 0xFF mean no valid date
            if (ByteUtils.getLongInHexAtRange(frame, 15, 19) == 1099511627775L) {
                Timber.d("Measure with invalid date format received");
            } else {
                int year = (ByteUtils.getIntInHexAtIndex(frame, 15) + 1900);
                int month = ByteUtils.getIntInHexAtIndex(frame, 16);
                int day = ByteUtils.getIntInHexAtIndex(frame, 17);
                int hour = ByteUtils.getIntInHexAtIndex(frame, 18);
                int min = ByteUtils.getIntInHexAtIndex(frame, 19);

                date.clear();
                date.set(year, --month, day, hour, min);
            }

            appliance.setHistoryDataStream(historyDataStream);
            appliance.setSebUID(sebUID);
            appliance.setDataMeasurementType(idType);
            appliance.setUserMeasure(userId);
            appliance.setDate(date);
            appliance.setFrameType(Constant.Ble.FRAME_TYPE.PROFILE_HISTORY);

            appliance.frameParsed(Constant.Ble.FRAME_TYPE.PROFILE_HISTORY);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(frame);
            Timber.e("#parsingUserHistoryFrame: Wrong frame length (%d)", frame.length());
        }
    }
}
