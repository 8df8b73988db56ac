/*
 * Handles frames from the BFA device class on the shared BFA appliance that the
 * connected-appliances singleton supplies. Frames with class byte 16 enter actionForContent in the
 * base class, frames with class 32 are logged as unexpected, and all other classes fall back to
 * the base system dispatch. The overrides decode the product status, the current measure and the
 * history frames. The two measure parsers also scale impedance, resolve the date, and derive a
 * hydration value from the stored last height and the sex bit.
 */
package com.zensavo.bodypartner.legacy.ble.parsers;

import android.content.Context;

import com.zensavo.bodypartner.application.managers.FabricManager;
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.ByteUtils;

import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class BFAFrameParser extends AbsFrameParser {

    public BFAFrameParser(Context context, Class<? extends GSBleAppliance> applianceClass) {
        super(context, applianceClass);
    }

    @Override
    protected BFAAppliance getAppliance() {
        // Every frame this parser handles updates the one BFA appliance held by the singleton, not
        // an instance of its own.
        return ConnectedAppliancesSingleton.getInstance().getBFAAppliance();
    }

    @Override
    protected String actionForFirstByte(String bleFrame) {

        final int firstByteValue = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_TYPE);

        switch (firstByteValue) {
            case CC_DTM_DEVICE:
                Timber.wtf("DTM FRAME IN BFA PARSER !");
                break;

            case CC_BFA_DEVICE:
                actionForContent(bleFrame);
                break;

            default:
                super.actionForFirstByte(bleFrame);
                break;
        }
        return "";
    }

    @Override
    protected void parsingProductStatusFrame(final DefaultAppliance appliance, final String bleFrame) {

        // A status frame must declare a payload length of 15, that is data bytes 4 to 17 plus the
        // content ID.
        if (getParsingDataLength(INDEX_DATA_4, INDEX_DATA_17) == getDataLength(bleFrame)) {

            long deviceId = ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_4, INDEX_DATA_7);
            int applianceDataYear = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_8) + 1900;
            int applianceDataMonth = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_9);
            int applianceDataDay = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_10);
            int applianceDataHour = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_11);
            int applianceDataMin = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_12);
            int batteryLevel = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_13);
            int numberProfile = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_14);
            int activeHistory = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_15);
            int activeProfile = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_16);
            int activeMeasureZone = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_17);

            appliance.setDeviceId(deviceId);


            Calendar applianceCalendar = Calendar.getInstance();
            // Builds the appliance clock from bytes 8 to 12, with the year offset from 1900 and
            // the month made zero-based. Seconds and milliseconds keep their current values
            // because the calendar is not cleared.
            applianceCalendar.set(applianceDataYear,
                    applianceDataMonth - 1,
                    applianceDataDay,
                    applianceDataHour,
                    applianceDataMin);
            appliance.setApplianceDate(applianceCalendar);

            // The acquisition date is set only when none is stored yet, so later status frames
            // keep the first time seen.
            if (appliance.getAcquisitionDate() == null) {
                appliance.setAcquisitionDate(new Date());
            }

            appliance.setBatteryLevel(batteryLevel);
            appliance.setNumberProfile(numberProfile);
            appliance.setActiveHistory(activeHistory);
            appliance.setActiveProfile(activeProfile);
            appliance.setActiveMeasureZone(activeMeasureZone);

            // Unlike the other parsers, this one calls frameParsed without calling setFrameType
            // first.
            appliance.frameParsed(Constant.Ble.FRAME_TYPE.PRODUCT_STATUS);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(bleFrame);
            Timber.e("#parsingProductStatusFrame: Wrong frame length (%d)", bleFrame.length());
        }
    }

    @Override
    protected void parsingUserCurrentDataFrame(String bleFrame) {

        final BFAAppliance appliance = getAppliance();

        // A current-measure frame must declare a payload length of 16, that is data bytes 4 to 18
        // plus the content ID.
        if (getParsingDataLength(INDEX_DATA_4, INDEX_DATA_18) == getDataLength(bleFrame)) {

            long sebUid = ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_4, INDEX_DATA_7);
            int dataMeasureType = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_8);
            int userWeight = ByteUtils.getIntInHexAtRange(bleFrame, INDEX_DATA_9, INDEX_DATA_10);
            int userFat = ByteUtils.getIntInHexAtRange(bleFrame, INDEX_DATA_11, INDEX_DATA_12);
            int userImpedance = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_13);

            if (userImpedance != 0) {
                // A nonzero raw impedance is scaled, for example 100 becomes 3 * 100 + 256 = 556.
                // Zero stays zero, which makes hydrationCalculation return 0.
                userImpedance = (3 * userImpedance) + 256;
            }

            int yearCurrentDate;
            int monthCurrentDate;
            int dayCurrentDate;
            int hoursCurrentDate;
            int minutesCurrentDate;

            Calendar calendar = Calendar.getInstance();

            //Checks validity of the DateTime
            if (ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_14, (INDEX_DATA_14 + 4)) == 0xFFFFFFFFFFL) {
                Timber.d("Measure with invalid date format received");
            } else {
                yearCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_14) + 1900;
                monthCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_15);
                dayCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_16);
                hoursCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_17);
                minutesCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_18);

                // Clearing first means seconds and milliseconds are zero, so the same frame always
                // produces the same calendar.
                calendar.clear();
                calendar.set(yearCurrentDate, monthCurrentDate - 1, dayCurrentDate, hoursCurrentDate, minutesCurrentDate);
            }

            appliance.setSebUID(sebUid);
            appliance.setDataMeasurementType(dataMeasureType);
            appliance.setUserMeasure(userWeight);
            appliance.setFatMass(userFat);

            // The sex bit comes from the byte that the profile-frame parser stored with
            // setUserSexAndUnit. Hydration is computed before the impedance and date setters run.
            double f64 = hydrationCalculation(sebUid, userImpedance, userWeight, userFat, appliance.getUserSexAndUnit());
            appliance.setHydration((float) f64);

            appliance.setImpedance(userImpedance);
            appliance.setDate(calendar);


            appliance.setFrameType(Constant.Ble.FRAME_TYPE.CURRENT_MEASURE);
            appliance.frameParsed(Constant.Ble.FRAME_TYPE.CURRENT_MEASURE);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(bleFrame);
            Timber.e("#parsingUserCurrentDataFrame: Wrong frame length (%d)", bleFrame.length());
        }
    }

    @Override
    protected void parsingUserHistoryFrame(final String bleFrame) {

        final BFAAppliance appliance = getAppliance();

        // A history frame must declare a payload length of 17, one more than a current measure.
        // Byte 4 is the history stream value, so every later field sits one byte higher than in
        // the current-measure layout.
        if (getParsingDataLength(INDEX_DATA_4, INDEX_DATA_19) == getDataLength(bleFrame)) {

            int historyDataStream = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_4);
            long sebUid = ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_5, INDEX_DATA_8);
            int dataType = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_9);
            int userWeight = ByteUtils.getIntInHexAtRange(bleFrame, INDEX_DATA_10, INDEX_DATA_11);
            int userFat = ByteUtils.getIntInHexAtRange(bleFrame, INDEX_DATA_12, INDEX_DATA_13);
            int userImpedance = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_14);

            if (userImpedance != 0) {
                userImpedance = (3 * userImpedance) + 256;
            }

            int yearCurrentDate;
            int monthCurrentDate;
            int dayCurrentDate;
            int hoursCurrentDate;
            int minutesCurrentDate;

            Calendar calendar = Calendar.getInstance();

            //Checks validity of the DateTime
            if (ByteUtils.getLongInHexAtRange(bleFrame, INDEX_DATA_15, (INDEX_DATA_15 + 4)) == 0xFFFFFFFFFFL) {
                Timber.d("Measure with invalid date format received");
            } else {
                yearCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_15) + 1900;
                monthCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_16);
                dayCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_17);
                hoursCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_18);
                minutesCurrentDate = ByteUtils.getIntInHexAtIndex(bleFrame, INDEX_DATA_19);

                calendar.clear();
                calendar.set(yearCurrentDate, monthCurrentDate - 1, dayCurrentDate, hoursCurrentDate, minutesCurrentDate);
            }

            appliance.setHistoryDataStream(historyDataStream);
            appliance.setSebUID(sebUid);
            appliance.setDataMeasurementType(dataType);

            appliance.setUserMeasure(userWeight);
            appliance.setFatMass(userFat);

            double f64 = hydrationCalculation(sebUid, userImpedance, userWeight, userFat, appliance.getUserSexAndUnit());
            appliance.setHydration((float) f64);

            appliance.setImpedance(userImpedance);
            appliance.setDate(calendar);

            appliance.setFrameType(Constant.Ble.FRAME_TYPE.PROFILE_HISTORY);
            appliance.frameParsed(Constant.Ble.FRAME_TYPE.PROFILE_HISTORY);
        } else {
            FabricManager.INSTANCE.invalidBLEFrameReceived(bleFrame);
            Timber.e("#parsingUserHistoryFrame: Wrong frame length (%d)", bleFrame.length());
        }
    }

    /**
     * To calculate the potential hydration of a user.
     *
     * @param uid
     * @param impedance
     * @param weight            Data received in curve value. On the form "XYZ", developers need to divide them by 10.
     * @param fatMass           Data received in curve value. On the form "XYZ", developers need to divide them by 10.
     * @param sexAndUnitPref    Bit 4 gives the gender of the user, needed to get a correct hydration rate.
     */
    private double hydrationCalculation(long uid, int impedance, int weight, int fatMass, int sexAndUnitPref) {

        //we get the last height measure
        MeasureRequest measureRequest = new MeasureRequest();
        // Looks up the last height measure stored for this UID. Without one, the rate stays 0.
        Measure lastHeight = measureRequest.getLastMeasure(Measure.MEASURE_TYPE.HEIGHT, uid);

        // The result stays 0 unless a height measure exists and the impedance, the sex byte and
        // the fat mass are all nonzero.
        double hydrationRate = 0;

        // The weight and fat values arrive multiplied by 10, so 725 becomes 72.5 and 215 becomes
        // 21.5. userHeight holds the weight value here.
        float userHeight = weight / (float) 10;
        float userFatMass = fatMass / (float) 10;

        //if the user is registered
        if (lastHeight != null &&
                impedance != 0 &&
                sexAndUnitPref != 0 &&
                fatMass != 0) {

            //We use the bit 4 (16 in decimal) to get the user gender.
            boolean isMan = (sexAndUnitPref & 0x10) == 0;

            //we do the hydration calculation
            hydrationRate = (Math.pow((Math.pow(lastHeight.getValue(), 2) * Math.sqrt(userHeight) / impedance), 2.0f / 3) * (isMan ? 64.5 : 59.1)) / (userHeight * (1 - (userFatMass / 100)));
        }
        // When the inputs are present, the result is ((height² · √userHeight / impedance)^(2/3) ·
        // k) / (userHeight · (1 − userFatMass / 100)). The factor k is 64.5 when bit 0x10 of the
        // sex byte is clear and 59.1 when it is set.
        return hydrationRate;
    }

}
