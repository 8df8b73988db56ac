/*
 * Maps a row of the goals table through ORMLite. The row holds a goal type as a plain int code, a
 * weight, a weight variation, six body-part flags, and start, end and modification dates. The
 * sebUserId column is unique, so the table keeps at most one goal per user. Setting the type
 * clears the weight variation unless the type is ideal weight, so setType must come before
 * setWeightVariation. getWeight fills a missing weight lazily from MeasureRequest for stable and
 * ideal-weight goals.
 */
package com.zensavo.bodypartner.legacy.databases.tables;

import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Date;

@DatabaseTable(tableName = GoalOld.TABLE_NAME)
public class GoalOld {

    /**
     * Distinct from goals_v2 used by Goal; the type codes below are the same numbers 0 to 4 as
     * Goal.GoalType.
     */
    public static final String TABLE_NAME = "goals";

    // OBJECTIVE TYPE
    public static final String TYPE_FIELD_NAME = "type";
    /**
     * Codes stored in the type column; setType accepts any int without checking that it is one of
     * these.
     */
    public static final int GOAL_TYPE_NONE = 0;
    public static final int GOAL_TYPE_SLIM = 1;
    public static final int GOAL_TYPE_MUSCLE = 2;
    public static final int GOAL_TYPE_STABLE = 3;
    public static final int GOAL_TYPE_IDEAL_WEIGHT = 4;

    // OBJECTIVE WEIGHT
    public static final String WEIGHT_FIELD_NAME = "weight";
    public static final String WEIGHT_VARIATION_FIELD_NAME = "weight_variation";

    // OBJECTIVE CHEST
    public static final String CHEST_FIELD_NAME = "chest";

    // OBJECTIVE ARM
    public static final String ARM_FIELD_NAME = "arm";

    // OBJECTIVE WAIST
    public static final String WAIST_FIELD_NAME = "waist";

    // OBJECTIVE CALF
    public static final String CALF_FIELD_NAME = "calf";

    // OBJECTIVE HIP
    public static final String HIP_FIELD_NAME = "hip";

    // OBJECTIVE THIGH
    public static final String THIGH_FIELD_NAME = "thigh";

    // OBJECTIVE START DATE
    public static final String START_DATE_FIELD_NAME = "start_date";

    // OBJECTIVE END DATE
    public static final String END_DATE_FIELD_NAME = "end_date";

    // USER ID
    public static final String SEB_USER_ID_FIELD_NAME = "seb_user_id";

    // REQUEST VALUE
    public static final String MODIFICATION_DATE_FIELD_NAME = "modification_date";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private int type = GOAL_TYPE_NONE;

    @DatabaseField(columnName = WEIGHT_FIELD_NAME)
    private float weight = 0.0f;

    @DatabaseField(columnName = WEIGHT_VARIATION_FIELD_NAME)
    private float weightVariation = 0.0f;

    @DatabaseField(columnName = CHEST_FIELD_NAME)
    private boolean chest = false;

    @DatabaseField(columnName = ARM_FIELD_NAME)
    private boolean arm = false;

    @DatabaseField(columnName = WAIST_FIELD_NAME)
    private boolean waist = false;

    @DatabaseField(columnName = CALF_FIELD_NAME)
    private boolean calf = false;

    @DatabaseField(columnName = HIP_FIELD_NAME)
    private boolean hip = false;

    @DatabaseField(columnName = THIGH_FIELD_NAME)
    private boolean thigh = false;

    @DatabaseField(columnName = START_DATE_FIELD_NAME)
    private Date startDate = null;

    @DatabaseField(columnName = END_DATE_FIELD_NAME)
    private Date endDate = null;

    /**
     * The unique flag makes the ORMLite-generated schema put a unique constraint on this column,
     * so two rows cannot share a user id.
     */
    @DatabaseField(columnName = SEB_USER_ID_FIELD_NAME, unique = true)
    private String sebUserId = null;

    @DatabaseField(columnName = MODIFICATION_DATE_FIELD_NAME)
    private Date modificationDate = null;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Any type other than IDEAL_WEIGHT zeroes weightVariation, so a variation set before the type
     * can be lost, while one set after it stays whatever the type is.
     */
    public void setType(int type) {
        this.type = type;

        if (type != GOAL_TYPE_IDEAL_WEIGHT)
            weightVariation = 0.0f;
    }

    public float getWeight() {
        // Follows the same lazy rule as Goal.initWeightValue, but keeps only the value and not the
        // measure date. 0 again marks a missing weight, so a lookup that finds nothing repeats on
        // every call, and startDate may be null here.
        if (weight == 0 && (type == GOAL_TYPE_STABLE || type == GOAL_TYPE_IDEAL_WEIGHT) && sebUserId != null) {
            final Measure measure = new MeasureRequest().getOldestMeasure(sebUserId, Measure.MEASURE_TYPE.WEIGHTING, startDate);

            if (measure != null)
                weight = measure.getValue();
        }

        return weight;
    }

    /**
     * Unlike Goal, overwrites freely, so a value that getWeight loaded can be replaced, including
     * by 0, which re-enables the lookup.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeightVariation() {
        return weightVariation;
    }

    public void setWeightVariation(float weightVariation) {
        this.weightVariation = weightVariation;
    }

    public boolean getChest() {
        return chest;
    }

    public void setChest(boolean chest) {
        this.chest = chest;
    }

    public boolean getArm() {
        return arm;
    }

    public void setArm(boolean arm) {
        this.arm = arm;
    }

    public boolean getWaist() {
        return waist;
    }

    public void setWaist(boolean waist) {
        this.waist = waist;
    }

    public boolean getCalf() {
        return calf;
    }

    public void setCalf(boolean calf) {
        this.calf = calf;
    }

    public boolean getHip() {
        return hip;
    }

    public void setHip(boolean hip) {
        this.hip = hip;
    }

    public boolean getThigh() {
        return thigh;
    }

    public void setThigh(boolean thigh) {
        this.thigh = thigh;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getSebUserId() {
        return sebUserId;
    }

    public void setSebUserId(String sebUserId) {
        this.sebUserId = sebUserId;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Subtracts endDate from now, so the millisecond count is positive once the end date has
     * passed and negative before it; a null endDate throws NullPointerException. The difference is
     * set as the Calendar's time, so its fields count from the epoch in the default time zone.
     */
    public Calendar getTimeUntilEndDate() {
        final Date currentDate = new Date();
        Calendar diff = Calendar.getInstance();
        long time = currentDate.getTime() - endDate.getTime();
        diff.setTimeInMillis(time);
        return diff;
    }

    /**
     * True when any of the six body-part flags is set; weight and variation are not considered.
     */
    public boolean existMeasurerMeasureForObjective() {
        return getArm() || getCalf() || getChest() || getHip() || getThigh() || getWaist();
    }

    /**
     * Keeps id, sebUserId and modificationDate, so the user's single row can be reused for a new
     * goal.
     */
    public void resetGoal() {
        type = GOAL_TYPE_NONE;
        weight = 0.0f;
        weightVariation = 0.0f;
        chest = false;
        arm = false;
        waist = false;
        calf = false;
        hip = false;
        thigh = false;
        startDate = null;
        endDate = null;
    }

    /**
     * Omits id, and reads weight from the field, so printing never triggers the lookup.
     */
    @Override
    public String toString() {
        return "type = " + type + " | weight = " + weight + " | weightVariation = " + weightVariation
                + " | chest = " + chest + " | arm = " + arm + " | waist = " + waist + " | calf = " + calf + " | hip = "
                + hip + " | thigh = " + thigh + " | startDate = " + startDate + " | endDate = " + endDate + " | sebUserId = " + sebUserId
                + " | modificationDate = " + modificationDate;
    }
}
