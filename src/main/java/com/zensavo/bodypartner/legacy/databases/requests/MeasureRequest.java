/*
 * Stores and queries Measure rows through the measure DAO, mostly filtered by the profile_id
 * column and restricted to rows whose valid_data flag is true. Most single-measure lookups order
 * by date and take the first row, while the two interval methods fall back to
 * getOldestMeasureWithOffset when their window is empty. Failures of the builder queries are
 * logged and yield null, an empty list or false. createMeasure asks getAnyMeasureFromDate whether
 * the day already has a measure before inserting, to decide whether FeedbackManager gets an
 * action.
 */
package com.zensavo.bodypartner.legacy.databases.requests;

import android.util.Log;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.modappfeedback.service.FeedbackManager;
import com.zensavo.modappfeedback.utils.FeedbackConstants;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class MeasureRequest {
    private static final String TAG = MeasureRequest.class.getSimpleName();

    /**
     * Returns -1 for null or when the insert throws a RuntimeException; otherwise the value
     * returned by the DAO's create, which is a row count rather than the new id.
     */
    public int createMeasure(Measure measure) {
        if (measure == null) {
            return -1;
        }

        int changes;

        try {
            // The lookup runs before the insert, so the new measure is not counted; it matches any
            // valid non-height measure of the same day, whatever its profile.
            Measure existingMeasure = getAnyMeasureFromDate(measure.getDate());

            // The feedback action fires only when the day has no such measure yet, and never for
            // UNKNOWN or HEIGHT measures.
            if (existingMeasure == null && measure.getType() != Measure.MEASURE_TYPE.UNKNOWN &&
                    measure.getType() != Measure.MEASURE_TYPE.HEIGHT) {
                FeedbackManager.getInstance().logAction(FeedbackConstants.Scenario.USER_MEASURE_MADE);
            }

            changes = BodyPartnerApp.Companion.getMeasureDao().create(measure);
        } catch (RuntimeException e) {
            Log.e(TAG, "#createMeasureAndUpdateGoal: " + e.getMessage(), e);
            changes = -1;
        }

        return changes;
    }

    public boolean updateMeasure(Measure measure) {
        // True only if the DAO reports a changed row; deleteMeasure below follows the same rule.
        return (measure != null && BodyPartnerApp.Companion.getMeasureDao().update(measure) != 0);
    }

    public boolean deleteMeasure(Measure measure) {
        return (measure != null && BodyPartnerApp.Companion.getMeasureDao().delete(measure) != 0);
    }

    public Measure getMeasure(int id) {
        // Ids below 1 return null without a query.
        if (id < 1) {
            return null;
        }

        return BodyPartnerApp.Companion.getMeasureDao().queryForId(id);
    }

    /**
     * This method retrieves a specific measure that matches the measure's type (e.g. weight)
     * given to the method and the date.
     */
    public Measure getMeasure(Date currDate, Measure.MEASURE_TYPE type) {

        Measure result = null;
        try {
            // The date must equal currDate exactly, so a measure taken one second later is not
            // matched; among rows with equal dates the ordering leaves the choice to the database.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", false).where()
                    .eq("date", currDate).and().eq("type", type.getValue()).and()
                    .eq("valid_data", true)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "#getMeasure: date=" + currDate.toString() + " | type=" + type.name(), e);
        }

        return result;
    }

    public Measure getMeasureFromFunctionalID(int functionalID) {
        Measure result = null;
        try {
            // Unlike most lookups here, this one is not limited to a profile.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().where()
                    .eq("functional_id", functionalID).and()
                    .eq("valid_data", true)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "#getMeasureFromFunctionalID: functionalID=" + functionalID, e);
        }

        return result;
    }

    public Measure getMeasureFromFunctionalID(String functionalID) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric string, and that
        // exception is not caught here.
        return getMeasureFromFunctionalID(Integer.parseInt(functionalID));
    }

    /**
     * This method retrieves all the measures that match the provided profileSebUserID and
     * type.
     */
    public List<Measure> getAllMeasuresFromProfile(String profileSebUserID, Measure.MEASURE_TYPE type, boolean ascending) {

        List<Measure> result = new ArrayList<>();

        try {
            // Sorted by date in the requested direction; rows with equal dates are ordered by
            // descending id, so the higher id comes first.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder()
                    .orderBy("date", ascending).orderBy("id", false).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", type.getValue()).and()
                    .eq("valid_data", true)
                    .query();

        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }


    /**
     * The three wrappers pass a column name to getAllFilteredMeasures, which keeps only weighings
     * where that column is not 0.
     */
    public List<Measure> getAllMeasuresWithBmi(String profileSebUserID, boolean ascending) {
        return getAllFilteredMeasures(profileSebUserID, "bmi", ascending);
    }

    public List<Measure> getAllMeasuresWithFatMass(String profileSebUserID, boolean ascending) {
        return getAllFilteredMeasures(profileSebUserID, "fat_mass", ascending);
    }

    public List<Measure> getAllMeasuresWithHydration(String profileSebUserID, boolean ascending) {
        return getAllFilteredMeasures(profileSebUserID, "hydration", ascending);
    }

    private List<Measure> getAllFilteredMeasures(String profileSebUserID, String fieldName, boolean ascending) {
        List<Measure> result = new ArrayList<>();

        try {
            // fieldName is used as a column name, so it must match a column of the measure table;
            // a weighing whose value in that column is 0 counts as lacking that value.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder()
                    .orderBy("date", ascending).orderBy("id", false).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", Measure.MEASURE_TYPE.WEIGHTING.getValue()).and()
                    .ne(fieldName, 0).and()
                    .eq("valid_data", true)
                    .query();
        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }

    // Retrieves the latest measure from database
    public Measure getLastMeasure(String profileSebUserID, Measure.MEASURE_TYPE type) {
        Measure result = null;
        try {
            // Newest valid measure of the type for the profile, or null when none exists or the
            // query fails.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", false).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", type.getValue()).and()
                    .eq("valid_data", true)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "#getLastMeasure: profileId=" + profileSebUserID + " | type=" + type, e);
        }

        return result;
    }

    // Retrieves the last weighing measure with a fat mass value from database
    public Measure getLastWeightMeasureWithFatMass(String profileSebUserID) {
        Measure result = null;
        try {
            // A fat_mass of 0 is treated as absent, so the newest weighing with a non-zero value
            // is returned even if a later weighing lacks one.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", false).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", Measure.MEASURE_TYPE.WEIGHTING.getValue()).and()
                    .ne("fat_mass", 0).and()
                    .eq("valid_data", true)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "#getLastWeightMeasureWithFatMass: profileId=" + profileSebUserID, e);
        }

        return result;
    }

    // Retrieves the last weighing measure with a water percentage value from database
    public Measure getLastWeightMeasureWithHydration(String profileSebUserID) {
        Measure result = null;
        try {
            // Same pattern as the fat mass lookup, applied to the hydration column.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", false).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", Measure.MEASURE_TYPE.WEIGHTING.getValue()).and()
                    .ne("hydration", 0).and()
                    .eq("valid_data", true)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "#getLastWeightMeasureWithHydration: profileId=" + profileSebUserID, e);
        }

        return result;
    }


    public Measure getLastMeasure(Measure.MEASURE_TYPE type, long profileId) {
        // The numeric profile id is turned into the string stored in profile_id, e.g. 42 becomes
        // "42".
        return getLastMeasure(String.valueOf(profileId), type);
    }

    /**
     * This method retrieves the oldest measure matching the provided profile seb user id and type,
     * and whose date is between the provided date and now.
     * If none is found, the latest measure of the day before the provided date is returned.
     */
    public Measure getOldestMeasure(
            String profileSebUserID, Measure.MEASURE_TYPE type, Date currDate) {

        Measure result = null;
        if (currDate == null) {
            return null;
        }

        try {
            // Ascending date order picks the earliest valid measure from currDate up to the moment
            // of the call; SQL between bounds are inclusive, so a measure exactly at currDate
            // qualifies.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", true).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", type.getValue()).and()
                    .eq("valid_data", true).and()
                    .between("date", currDate, new Date()).queryForFirst();

            if (result == null) {
                // Only consulted when nothing exists from currDate onwards; the fallback then
                // searches backwards instead.
                result = getOldestMeasureWithOffset(profileSebUserID, type, currDate);
            }

        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }

    /**
     * This method retrieves the most recent measure matching the provided profile seb user id and
     * type, and whose date is included in between the start date and end date provided.
     * If no measure was found, the latest measure of the day before the start date is returned.
     */
    public Measure getLatestMeasureFromInterval(
            String profileSebUserID, Measure.MEASURE_TYPE type, Date startDate, Date endDate) {

        Measure result = null;

        if (startDate == null || endDate == null) {
            return null;
        }

        try {
            // Descending order picks the newest measure inside the inclusive window from startDate
            // to endDate.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", false).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", type.getValue()).and()
                    .eq("valid_data", true).and()
                    .between("date", startDate, endDate).queryForFirst();

            if (result == null) {
                // The fallback is anchored on startDate, not endDate, so it looks at the day
                // before the interval opens.
                result = getOldestMeasureWithOffset(profileSebUserID, type, startDate);
            }

        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }

    /**
     * See getOldestMeasure, this method is just the fallback method
     */
    private Measure getOldestMeasureWithOffset(
            String profileSebUserID, Measure.MEASURE_TYPE type, Date currDate) {
        Measure result = null;
        if (currDate == null) {
            return null;
        }

        // The window runs one calendar day back from currDate up to currDate itself, e.g. from
        // 08:00 the previous day to 08:00, and the newest valid measure in it wins.
        Calendar cal = Calendar.getInstance();
        cal.setTime(currDate);
        cal.add(Calendar.DAY_OF_YEAR, -1);

        try {
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", false).where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", type.getValue()).and()
                    .eq("valid_data", true).and()
                    .between("date", cal.getTime(), currDate).queryForFirst();

        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }

    /**
     * This method retrieves the most relevant measure matching the provided Profile ID and
     * type and it checks if the measure date lies between a [centerDate - gapDays ; centerDate + gapDays].
     * The returned measure corresponds to the one that is the most centered on the Provided date.
     */
    public Measure getCenterMeasureFromInterval(
            String profileSebUserID, Measure.MEASURE_TYPE type, Date centerDate, int gapDays) {

        Measure result = null;
        if (centerDate == null) {
            return null;
        }

        // Two calendars are needed because add changes the one it is called on. With a gapDays of
        // 3 the window spans six days around centerDate; a gapDays of 0 shrinks it to centerDate
        // alone.
        Calendar minCal = Calendar.getInstance();
        Calendar maxCal = Calendar.getInstance();

        minCal.setTime(centerDate);
        minCal.add(Calendar.DAY_OF_YEAR, -gapDays);

        maxCal.setTime(centerDate);
        maxCal.add(Calendar.DAY_OF_YEAR, gapDays);

        List<Measure> listResult = new ArrayList<>();

        try {
            // No ordering is requested, so the scan below sees the rows in whatever order the
            // database returns them.
            listResult = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("type", type.getValue()).and()
                    .eq("valid_data", true).and()
                    .between("date", minCal.getTime(), maxCal.getTime()).query();
        } catch (SQLException e) {
            Log.e(TAG, "#getCenterMeasureFromInterval: profileId=" + profileSebUserID
                    + " | type=" + type
                    + " | centerDate=" + centerDate.toString()
                    + " | gap=" + gapDays, e);
        }

        long centerDateInLong = centerDate.getTime();

        /*
        * Once the list is created, we iterate over it to find out, which measure date is the
        * closest one from the centerDate.
        **/
        if (listResult.size() != 0) {
            // The comparison is strict, so when two measures are equally far from centerDate the
            // one met first is kept. Example: centerDate at noon with measures at 09:00 and 14:00
            // gives distances of three and two hours, so the 14:00 measure wins.
            result = listResult.get(0);

            for (int i = 1; i < listResult.size(); i++) {
                if (Math.abs(listResult.get(i).getDate().getTime() - centerDateInLong) <
                        Math.abs(result.getDate().getTime() - centerDateInLong)) {

                    result = listResult.get(i);
                }
            }
        }

        return result;
    }

    /*
    * This method will return any measure that matches the provided date in parameter.
    * Use only as an internal function of MeasureRequest
    * */
    private Measure getAnyMeasureFromDate(Date date) {
        if (date == null) {
            return null;
        }

        Measure result = null;
        try {
            // Only the day of date matters: the window runs from
            // Utils.BodyPartnerDate.getStartOfDay to getEndOfDay, height measures are excluded and
            // no profile filter applies.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().orderBy("date", false).where()
                    .eq("valid_data", true).and()
                    .between("date",
                            Utils.BodyPartnerDate.getStartOfDay(date),
                            Utils.BodyPartnerDate.getEndOfDay(date))
                    .and().ne("type", Measure.MEASURE_TYPE.HEIGHT.getValue())
                    .queryForFirst();
        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }
        return result;
    }

    // Deletes every measure except the height ones
    public void deleteAllMeasuresForProfile() {
        DeleteBuilder<Measure, Integer> deleteBuilder = BodyPartnerApp.Companion.getMeasureDao().deleteBuilder();

        try {
            // The only condition is the type, so non-height measures of every profile are removed.
            deleteBuilder.where().ne("type", Measure.MEASURE_TYPE.HEIGHT.getValue());
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

    }

    // This method will return all the measures that have been invalidated and that
    // are not yet synced with DCP.
    public List<Measure> getInvalidatedMeasuresForProfile(String profileSebUserID) {
        List<Measure> result = new ArrayList<>();

        try {
            // Rows must have both valid_data and sync_with_dcp false; the result is unordered.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("sync_with_dcp", false).and()
                    .eq("valid_data", false)
                    .query();
        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }

    public List<Measure> getNoSyncMeasuresWithDCP(String profileSebUserID) {
        List<Measure> result = new ArrayList<>();

        try {
            // Mirror of the query above with valid_data true, returning valid measures whose
            // sync_with_dcp flag is still false, in no set order.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().where()
                    .eq("profile_id", profileSebUserID).and()
                    .eq("sync_with_dcp", false).and()
                    .eq("valid_data", true)
                    .query();
        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }

    // Returns the valid measures of the given type not yet synced with Google Fit, oldest first
    public List<Measure> getNotSyncedMeasuresWithGoogleFit(String profileSebUserId, Measure.MEASURE_TYPE type) {
        List<Measure> result = new ArrayList<>();

        try {
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder()
                    .orderBy("date", true).where()
                    .eq("profile_id", profileSebUserId).and()
                    .eq("sync_with_google_fit", false).and()
                    .eq("valid_data", true).and()
                    .eq("type", type.getValue())
                    .query();
        } catch (SQLException e) {
            Log.d("MeasureRequest", "SQLException : " + e.getMessage());
        }

        return result;
    }

    /*
     * Returns the two latest valid weighing measures of the profile
     */
    public List<Measure> getLastTwoMeasure(String profileSebUserId) {
        List<Measure> result = new ArrayList<>();

        try {
            // The limit applies after descending date order, so index 0 is the newest weighing and
            // index 1 the one before; fewer than two rows come back when the profile has fewer
            // valid weighings.
            result = BodyPartnerApp.Companion
                    .getMeasureDao()
                    .queryBuilder()
                    .limit(2L)
                    .orderBy("date", false)
                    .where()
                    .eq("profile_id", profileSebUserId)
                    .and()
                    .eq("type", Measure.MEASURE_TYPE.WEIGHTING.getValue())
                    .and()
                    .eq("valid_data", true)
                    .query();
        } catch (SQLException e) {
            Timber.e(e, "Fail to get last 2 measures from database");
        }

        return result;
    }

    /* This function checks if a user has already logged a DTM measurement */
    public boolean hasDTMMeasure(String profileSebUserId) {
        Measure result = null;
        try {
            // A single valid measure of any of the six listed types is enough; the first match is
            // only checked for null.
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().where()
                    .eq("profile_id", profileSebUserId)
                    .and()
                    .in("type",
                            Measure.MEASURE_TYPE.HIP.getValue(),
                            Measure.MEASURE_TYPE.WAIST.getValue(),
                            Measure.MEASURE_TYPE.CHEST.getValue(),
                            Measure.MEASURE_TYPE.CALF.getValue(),
                            Measure.MEASURE_TYPE.ARM.getValue(),
                            Measure.MEASURE_TYPE.THIGH.getValue())
                    .and()
                    .eq("valid_data", true)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "#getLastMeasure: profileId=" + profileSebUserId);
        }

        // A query failure leaves result null, so it reads as no measure; hasBFAMeasure below
        // behaves the same way.
        return result != null;
    }

    /* This function checks if a user has already logged a BFA measurement, i.e. a valid weighing */
    public boolean hasBFAMeasure(String profileSebUserId) {
        Measure result = null;
        try {
            result = BodyPartnerApp.Companion.getMeasureDao().queryBuilder().where()
                    .eq("profile_id", profileSebUserId)
                    .and()
                    .eq("type", Measure.MEASURE_TYPE.WEIGHTING.getValue())
                    .and()
                    .eq("valid_data", true)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "#getLastMeasure: profileId=" + profileSebUserId);
        }

        return result != null;
    }
}
