/*
 * Maps a row of the "settings" table through ORMLite, holding display unit codes, first-step and
 * help-seen flags, sync and import dates, a picture path and a user id. The two unit fields are
 * seeded from the BodyPartnerPreferences singleton every time an instance is constructed. When
 * ORMLite loads a row it builds the object with the implicit no-argument constructor and then
 * overwrites the fields with column values, so the preference defaults only reach rows created in
 * code. The seb_user_id column is unique, and getDaysSinceLastConnexion derives a whole-day count
 * from lastConnectionDate and the current clock; every other method reads or writes one field
 * without validation.
 */
package com.zensavo.bodypartner.legacy.databases.tables;

import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Settings
 * <p>
 * ORM used to represent "settings" table in database
 */
@DatabaseTable(tableName = "settings")
public class Settings {
    // Constants
    public static final int WEIGHT_UNIT_KG = 0;
    /**
     * Together with WEIGHT_UNIT_KG above, these are the codes meant for weightUnit; setWeightUnit
     * does not check against them, so an int such as 7 is stored as given.
     */
    public static final int WEIGHT_UNIT_LB = 1;
    public static final int WEIGHT_UNIT_ST_LB = 2;
    public static final int WEIGHT_UNIT_G = 3;
    /**
     * Height codes reuse 0 and 1, so an int alone does not say whether it is a weight or a height
     * code; only the field holding it does.
     */
    public static final int HEIGHT_UNIT_CM = 0;
    public static final int HEIGHT_UNIT_IN = 1;
    /**
     * The only public column name, so code outside the class can build lookups by user id; the
     * remaining names are private and serve only the annotations in this class.
     */
    public static final String SEB_USER_ID_FIELD_NAME = "seb_user_id";
    private static final String WEIGHT_UNIT_FIELD_NAME = "weight_unit";
    private static final String HEIGHT_UNIT_FIELD_NAME = "height_unit";
    private static final String FIRST_OBJECTIVE_DONE_FIELD_NAME = "first_objective_done";
    private static final String FIRST_WEIGHING_DONE_FIELD_NAME = "first_weighing_done";
    private static final String FIRST_MEASURE_DONE_FIELD_NAME = "first_measure_done";
    private static final String LAST_CONNECTION_DATE_FIELD_NAME = "last_connection_date";
    private static final String GOOGLE_FIT_ACTIVATED_FIELD_NAME = "google_fit_activated";
    private static final String GOOGLE_FIT_LAST_IMPORT_DATE_FIELD_NAME = "google_fit_last_import_date";
    private static final String ARM_MEASURING_HELP_SEEN_FIELD_NAME = "arm_measuring_help_seen";
    private static final String CALF_MEASURING_HELP_SEEN_FIELD_NAME = "calf_measuring_help_seen";
    private static final String CHEST_MEASURING_HELP_SEEN_FIELD_NAME = "chest_measuring_help_seen";
    private static final String HIP_MEASURING_HELP_SEEN_FIELD_NAME = "hip_measuring_help_seen";
    private static final String THIGH_MEASURING_HELP_SEEN_FIELD_NAME = "thigh_measuring_help_seen";
    private static final String WAIST_MEASURING_HELP_SEEN_FIELD_NAME = "waist_measuring_help_seen";
    private static final String SILHOUETTE_LAST_INTERVAL_SELECTED_FIELD_NAME = "silhouette_last_interval_selected";
    private static final String LAST_DCP_SYNC_MEASURE_DATE_FIELD_NAME = "last_dcp_sync_measure_date";
    private static final String PICTURE_PATH_FIELD_NAME = "picture_path";
    private static final String INITIATION_ROUTE_DONE_FIELD_NAME = "initiation_route_done";
    private static final String MODIFICATION_DATE_FIELD_NAME = "modification_date";

    // ORM
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * This initializer runs BodyPartnerPreferences.getInstance() on every construction, including
     * each object ORMLite instantiates to load a row; for loaded rows the column value then
     * replaces this default, so changing the preference later does not alter stored settings.
     */
    @DatabaseField(columnName = WEIGHT_UNIT_FIELD_NAME)
    private int weightUnit = BodyPartnerPreferences.getInstance().getSettingsDefaultWeightUnitToInt();
    /**
     * Same seeding as weightUnit, read from the height preference at construction time.
     */
    @DatabaseField(columnName = HEIGHT_UNIT_FIELD_NAME)
    private int heightUnit = BodyPartnerPreferences.getInstance().getSettingsDefaultHeightUnitToInt();
    @DatabaseField(columnName = FIRST_OBJECTIVE_DONE_FIELD_NAME)
    private boolean firstObjectiveDefineDone = false;
    @DatabaseField(columnName = FIRST_WEIGHING_DONE_FIELD_NAME)
    private boolean firstWeighingDone = false;
    @DatabaseField(columnName = FIRST_MEASURE_DONE_FIELD_NAME)
    private boolean firstMeasureDone = false;
    @DatabaseField(columnName = LAST_CONNECTION_DATE_FIELD_NAME)
    private Date lastConnectionDate = null;
    @DatabaseField(columnName = GOOGLE_FIT_ACTIVATED_FIELD_NAME)
    private boolean googleFitActivated = false;
    @DatabaseField(columnName = GOOGLE_FIT_LAST_IMPORT_DATE_FIELD_NAME)
    private Date googleFitLastImportDate = null;
    @DatabaseField(columnName = ARM_MEASURING_HELP_SEEN_FIELD_NAME)
    private boolean armMeasuringHelpSeen = false;
    @DatabaseField(columnName = CALF_MEASURING_HELP_SEEN_FIELD_NAME)
    private boolean calfMeasuringHelpSeen = false;
    @DatabaseField(columnName = CHEST_MEASURING_HELP_SEEN_FIELD_NAME)
    private boolean chestMeasuringHelpSeen = false;
    @DatabaseField(columnName = HIP_MEASURING_HELP_SEEN_FIELD_NAME)
    private boolean hipMeasuringHelpSeen = false;
    @DatabaseField(columnName = THIGH_MEASURING_HELP_SEEN_FIELD_NAME)
    private boolean thighMeasuringHelpSeen = false;
    @DatabaseField(columnName = WAIST_MEASURING_HELP_SEEN_FIELD_NAME)
    private boolean waistMeasuringHelpSeen = false;
    /**
     * A fresh instance starts with interval 5 rather than 0; loaded rows take the stored value.
     */
    @DatabaseField(columnName = SILHOUETTE_LAST_INTERVAL_SELECTED_FIELD_NAME)
    private int silhouetteLastIntervalSelected = 5;
    @DatabaseField(columnName = LAST_DCP_SYNC_MEASURE_DATE_FIELD_NAME)
    private Date lastDCPSyncMeasureDate = null;
    @DatabaseField(columnName = PICTURE_PATH_FIELD_NAME)
    private String picturePath = null;
    @DatabaseField(columnName = INITIATION_ROUTE_DONE_FIELD_NAME)
    private boolean initiationRouteDone = false;
    /**
     * unique = true puts a unique constraint on seb_user_id: creating a row, or updating one, to
     * an id another row already holds fails in the database. The field starts null.
     */
    @DatabaseField(columnName = SEB_USER_ID_FIELD_NAME, unique = true)
    private String sebUserId = null;
    /**
     * Nothing else in this class updates modificationDate; it changes only through
     * setModificationDate, so callers must set it themselves after edits.
     */
    @DatabaseField(columnName = MODIFICATION_DATE_FIELD_NAME)
    private Date modificationDate = null;

    /**
     * Returns id
     *
     * @return int
     */
    public int getId() {
        // The annotation has no columnName, so the column takes the field name "id"; the value is
        // 0 until ORMLite creates the row and assigns it.
        return id;
    }

    /**
     * Returns weightUnit
     *
     * @return int
     */
    public int getWeightUnit() {
        return weightUnit;
    }

    /**
     * Sets weightUnit
     *
     * @param weightUnit
     */
    public void setWeightUnit(int weightUnit) {
        // No range check: values outside the WEIGHT_UNIT_* codes are kept unchanged and returned
        // as is by getWeightUnit.
        this.weightUnit = weightUnit;
    }

    /**
     * Returns heightUnit
     *
     * @return int
     */
    public int getHeightUnit() {
        return heightUnit;
    }

    /**
     * Sets heightUnit
     *
     * @param heightUnit
     */
    public void setHeightUnit(int heightUnit) {
        // Likewise unchecked against HEIGHT_UNIT_CM and HEIGHT_UNIT_IN.
        this.heightUnit = heightUnit;
    }

    /**
     * Returns firstObjectiveDefineDone
     *
     * @return boolean
     */
    public boolean isFirstObjectiveDefineDone() {
        return firstObjectiveDefineDone;
    }

    /**
     * Sets firstObjectiveDefineDone
     *
     * @param firstObjectiveDefineDone
     */
    public void setFirstObjectiveDefineDone(boolean firstObjectiveDefineDone) {
        this.firstObjectiveDefineDone = firstObjectiveDefineDone;
    }

    /**
     * Returns firstWeighingDone
     *
     * @return boolean
     */
    public boolean isFirstWeighingDone() {
        return firstWeighingDone;
    }

    /**
     * Sets firstWeighingDone
     *
     * @param firstWeighingDone
     */
    public void setFirstWeighingDone(boolean firstWeighingDone) {
        this.firstWeighingDone = firstWeighingDone;
    }

    /**
     * Returns firstMeasureDone
     *
     * @return boolean
     */
    public boolean isFirstMeasureDone() {
        return firstMeasureDone;
    }

    /**
     * Sets firstMeasureDone
     *
     * @param firstMeasureDone
     */
    public void setFirstMeasureDone(boolean firstMeasureDone) {
        this.firstMeasureDone = firstMeasureDone;
    }

    /**
     * Returns lastConnectionDate
     *
     * @return Date
     */
    public Date getLastConnectionDate() {
        // Returns the stored reference, so changing the returned Date in place also changes what
        // getDaysSinceLastConnexion computes.
        return lastConnectionDate;
    }

    /**
     * Sets lastConnectionDate
     *
     * @param lastConnectionDate
     */
    public void setLastConnectionDate(Date lastConnectionDate) {
        // Passing null here makes getDaysSinceLastConnexion return -1; any Date, past or future,
        // is accepted.
        this.lastConnectionDate = lastConnectionDate;
    }

    /**
     * Returns googleFitLastImportDate
     *
     * @return Date
     */
    public Date getGoogleFitLastImportDate() {
        // Null until an import date is set; the returned Date is the field's own reference.
        return googleFitLastImportDate;
    }

    /**
     * Sets googleFitLastImportDate
     *
     * @param googleFitLastImportDate
     */
    public void setGoogleFitLastImportDate(Date googleFitLastImportDate) {
        this.googleFitLastImportDate = googleFitLastImportDate;
    }

    /**
     * Returns googleFitActivated
     *
     * @return boolean
     */
    public boolean isGoogleFitActivated() {
        // Independent of googleFitLastImportDate: setting either one leaves the other unchanged.
        return googleFitActivated;
    }

    /**
     * Sets googleFitActivated
     *
     * @param googleFitActivated
     */
    public void setGoogleFitActivated(boolean googleFitActivated) {
        this.googleFitActivated = googleFitActivated;
    }

    /**
     * Returns armMeasuringHelpSeen
     *
     * @return boolean
     */
    public boolean isArmMeasuringHelpSeen() {
        // Each of the six body-part help flags starts false and is separate; setting one leaves
        // the others untouched.
        return armMeasuringHelpSeen;
    }

    /**
     * Sets armMeasuringHelpSeen
     *
     * @param armMeasuringHelpSeen
     */
    public void setArmMeasuringHelpSeen(boolean armMeasuringHelpSeen) {
        this.armMeasuringHelpSeen = armMeasuringHelpSeen;
    }

    /**
     * Returns calfMeasuringHelpSeen
     *
     * @return boolean
     */
    public boolean isCalfMeasuringHelpSeen() {
        return calfMeasuringHelpSeen;
    }

    /**
     * Sets calfMeasuringHelpSeen
     *
     * @param calfMeasuringHelpSeen
     */
    public void setCalfMeasuringHelpSeen(boolean calfMeasuringHelpSeen) {
        this.calfMeasuringHelpSeen = calfMeasuringHelpSeen;
    }

    /**
     * Returns chestMeasuringHelpSeen
     *
     * @return boolean
     */
    public boolean isChestMeasuringHelpSeen() {
        return chestMeasuringHelpSeen;
    }

    /**
     * Sets chestMeasuringHelpSeen
     *
     * @param chestMeasuringHelpSeen
     */
    public void setChestMeasuringHelpSeen(boolean chestMeasuringHelpSeen) {
        this.chestMeasuringHelpSeen = chestMeasuringHelpSeen;
    }

    /**
     * Returns hipMeasuringHelpSeen
     *
     * @return boolean
     */
    public boolean isHipMeasuringHelpSeen() {
        return hipMeasuringHelpSeen;
    }

    /**
     * Sets hipMeasuringHelpSeen
     *
     * @param hipMeasuringHelpSeen
     */
    public void setHipMeasuringHelpSeen(boolean hipMeasuringHelpSeen) {
        this.hipMeasuringHelpSeen = hipMeasuringHelpSeen;
    }

    /**
     * Returns thighMeasuringHelpSeen
     *
     * @return boolean
     */
    public boolean isThighMeasuringHelpSeen() {
        return thighMeasuringHelpSeen;
    }

    /**
     * Sets thighMeasuringHelpSeen
     *
     * @param thighMeasuringHelpSeen
     */
    public void setThighMeasuringHelpSeen(boolean thighMeasuringHelpSeen) {
        this.thighMeasuringHelpSeen = thighMeasuringHelpSeen;
    }

    /**
     * Returns waistMeasuringHelpSeen
     *
     * @return boolean
     */
    public boolean isWaistMeasuringHelpSeen() {
        return waistMeasuringHelpSeen;
    }

    /**
     * Sets waistMeasuringHelpSeen
     *
     * @param waistMeasuringHelpSeen
     */
    public void setWaistMeasuringHelpSeen(boolean waistMeasuringHelpSeen) {
        this.waistMeasuringHelpSeen = waistMeasuringHelpSeen;
    }

    /**
     * Returns silhouetteLastIntervalSelected
     *
     * @return int
     */
    public int getSilhouetteLastIntervalSelected() {
        // Returns 5 for a fresh instance that has not been loaded or set.
        return silhouetteLastIntervalSelected;
    }

    /**
     * Sets silhouetteLastIntervalSelected
     *
     * @param silhouetteLastIntervalSelected
     */
    public void setSilhouetteLastIntervalSelected(int silhouetteLastIntervalSelected) {
        // Any int is accepted, including 0 or negative numbers.
        this.silhouetteLastIntervalSelected = silhouetteLastIntervalSelected;
    }

    /**
     * Returns lastDCPSyncMeasureDate
     *
     * @return Date
     */
    public Date getLastDCPSyncMeasureDate() {
        // Null until set; the returned Date is shared with this entity.
        return lastDCPSyncMeasureDate;
    }

    /**
     * Sets lastDCPSyncMeasureDate
     *
     * @param lastDCPSyncMeasureDate
     */
    public void setLastDCPSyncMeasureDate(Date lastDCPSyncMeasureDate) {
        this.lastDCPSyncMeasureDate = lastDCPSyncMeasureDate;
    }

    /**
     * Returns picturePath
     *
     * @return String
     */
    public String getPicturePath() {
        // Null until set, so callers must handle a missing path.
        return picturePath;
    }

    /**
     * Sets picturePath
     *
     * @param picturePath
     */
    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    /**
     * Returns initiationRouteDone
     *
     * @return boolean
     */
    public boolean isInitiationRouteDone() {
        return initiationRouteDone;
    }

    /**
     * Sets initiationRouteDone
     *
     * @param initiationRouteDone
     */
    public void setInitiationRouteDone(boolean initiationRouteDone) {
        this.initiationRouteDone = initiationRouteDone;
    }

    /**
     * Returns sebUserId
     *
     * @return String
     */
    public String getSebUserId() {
        // Null until set; no other method here reads it.
        return sebUserId;
    }

    /**
     * Sets sebUserId
     *
     * @param sebUserId
     */
    public void setSebUserId(String sebUserId) {
        // Only changes this object; the unique constraint on the column is checked when the row is
        // saved.
        this.sebUserId = sebUserId;
    }

    /**
     * Returns modificationDate
     *
     * @return Date
     */
    public Date getModificationDate() {
        return modificationDate;
    }

    /**
     * Sets modificationDate
     *
     * @param modificationDate
     */
    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Returns the number of days since last connexion, or -1 if there is none
     *
     * @return int
     */
    public int getDaysSinceLastConnexion() {
        // Without a recorded connection the method returns -1. The calculation below counts the
        // whole days elapsed since the recorded connection.
        if (lastConnectionDate == null) {
            return -1;
        } else {
            // Reads the device clock at call time, so the result moves with the passing of time
            // and with changes to the system clock.
            Date today = new Date();

            // Counts elapsed milliseconds, not calendar days, and toDays truncates toward zero: a
            // connection at 23:00 yesterday checked at 08:00 today is 9 hours and gives 0, while
            // 36 hours gives 1. A date 30 hours in the future gives a negative difference that
            // truncates to -1.
            return (int) TimeUnit.MILLISECONDS.toDays(today.getTime() - lastConnectionDate.getTime());
        }
    }

    @Override
    public String toString() {
        // Labels googleFitLastImportDate as "lastGoogleFitImport"; silhouetteLastIntervalSelected
        // and lastDCPSyncMeasureDate are not printed.
        return "id = " + id + " | weightUnit = " + weightUnit + " | heightUnit = " +
                heightUnit + " | firstObjectiveDefineDone = " + firstObjectiveDefineDone +
                " | firstWeighingDone = " + firstWeighingDone + " | firstMeasureDone = " +
                firstMeasureDone + " | lastConnectionDate = " + lastConnectionDate +
                " | googleFitActivated = " + googleFitActivated + " | armMeasuringHelpSeen = " +
                armMeasuringHelpSeen + " | calfMeasuringHelpSeen = " + calfMeasuringHelpSeen +
                " | chestMeasuringHelpSeen = " + chestMeasuringHelpSeen + " | hipMeasuringHelpSeen = " +
                hipMeasuringHelpSeen + " | thighMeasuringHelpSeen = " + thighMeasuringHelpSeen +
                " | waistMeasuringHelpSeen = " + waistMeasuringHelpSeen +
                " | lastGoogleFitImport = " + googleFitLastImportDate + " | picturePath = " +
                picturePath + " | initiationRouteDone = " + initiationRouteDone + " | sebUserId = " +
                sebUserId + " | modificationDate = " + modificationDate;
    }
}
