/*
 * Maps one row of the goals_v2 table through ORMLite annotations. Each row holds a user's goal
 * type, a weight target, and reference values with dates for six body measurements. The goal type
 * is kept as an int column and converted to and from GoalType by getType and setType. Reference
 * values are write-once: each setter stores only while the current value is 0 or null, and
 * body-part setters also require the matching boolean flag, so the flags must be set first. For
 * stable and ideal-weight goals the weight reference is filled lazily from MeasureRequest on first
 * read, and helper methods derive the active measures and whether the goal holds any data.
 */
package com.zensavo.bodypartner.legacy.databases.tables;

import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Goal.TABLE_NAME)
public class Goal {

    /**
     * Separate from the "goals" table mapped by GoalOld, so rows of the two classes are stored
     * apart.
     */
    public static final String TABLE_NAME = "goals_v2";

    // OBJECTIVE TYPE
    public static final String TYPE_FIELD_NAME = "type";

    // OBJECTIVE WEIGHT
    public static final String WEIGHT_VALUE_FIELD_NAME = "weight_value";
    public static final String WEIGHT_VALUE_FIELD_DATE_NAME = "weight_value_date";
    public static final String WEIGHT_VARIATION_FIELD_NAME = "weight_variation";

    // OBJECTIVE CHEST
    public static final String CHEST_FIELD_NAME = "chest";
    public static final String CHEST_VALUE_FIELD_NAME = "chest_value";
    public static final String CHEST_VALUE_FIELD_DATE_NAME = "chest_value_date";

    // OBJECTIVE ARM
    public static final String ARM_FIELD_NAME = "arm";
    public static final String ARM_VALUE_FIELD_NAME = "arm_value";
    public static final String ARM_VALUE_FIELD_DATE_NAME = "arm_value_date";

    // OBJECTIVE WAIST
    public static final String WAIST_FIELD_NAME = "waist";
    public static final String WAIST_VALUE_FIELD_NAME = "waist_value";
    public static final String WAIST_VALUE_FIELD_DATE_NAME = "waist_value_date";

    // OBJECTIVE CALF
    public static final String CALF_FIELD_NAME = "calf";
    public static final String CALF_VALUE_FIELD_NAME = "calf_value";
    public static final String CALF_VALUE_FIELD_DATE_NAME = "calf_value_date";

    // OBJECTIVE HIP
    public static final String HIP_FIELD_NAME = "hip";
    public static final String HIP_VALUE_FIELD_NAME = "hip_value";
    public static final String HIP_VALUE_FIELD_DATE_NAME = "hip_value_date";

    // OBJECTIVE THIGH
    public static final String THIGH_FIELD_NAME = "thigh";
    public static final String THIGH_VALUE_FIELD_NAME = "thigh_value";
    public static final String THIGH_VALUE_FIELD_DATE_NAME = "thigh_value_date";

    // OBJECTIVE START DATE
    public static final String START_DATE_FIELD_NAME = "start_date";

    // OBJECTIVE END DATE
    public static final String END_DATE_FIELD_NAME = "end_date";

    // USER ID
    public static final String SEB_USER_ID_FIELD_NAME = "seb_user_id";


    // REQUEST VALUE
    public static final String MODIFICATION_DATE_FIELD_NAME = "modification_date";

    // ETAT OBJECTIF
    public static final String IS_CURRENT_GOAL = "is_current_goal";

    // ETAT OBJECTIF
    public static final String IS_FINISHED = "is_finished";

    /**
     * Stays 0 until ORMLite assigns it when the row is created; resetGoal leaves it untouched.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Holds the integer code of a GoalType, 0 to 4; read it through getType so an unknown code
     * comes back as GOAL_TYPE_NONE instead of an error.
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private int type = GoalType.GOAL_TYPE_NONE.getValue();

    /**
     * Read and written only through its plain getter and setter; any non-zero value is enough for
     * existDataForObjective to report data.
     */
    @DatabaseField(columnName = WEIGHT_VARIATION_FIELD_NAME)
    private float weightVariation = 0.0f;

    /**
     * 0.0f doubles as the unset marker: the setter writes only while it is 0 and initWeightValue
     * queries only while it is 0, so a real reference of 0 cannot be told apart from none.
     */
    @DatabaseField(columnName = WEIGHT_VALUE_FIELD_NAME)
    private float weightRefValue = 0.0f;

    @DatabaseField(columnName = WEIGHT_VALUE_FIELD_DATE_NAME)
    private Date weightRefValueDate = null;

    /**
     * While this flag is false, setChestRefValue and setChestRefValueDate ignore their input; the
     * other five body-part flags below gate their setters the same way.
     */
    @DatabaseField(columnName = CHEST_FIELD_NAME)
    private boolean chest = false;

    @DatabaseField(columnName = CHEST_VALUE_FIELD_NAME)
    private float chestRefValue = 0.0f;

    @DatabaseField(columnName = CHEST_VALUE_FIELD_DATE_NAME)
    private Date chestRefValueDate = null;

    @DatabaseField(columnName = ARM_FIELD_NAME)
    private boolean arm = false;

    @DatabaseField(columnName = ARM_VALUE_FIELD_NAME)
    private float armRefValue = 0.0f;

    @DatabaseField(columnName = ARM_VALUE_FIELD_DATE_NAME)
    private Date armRefValueDate = null;

    @DatabaseField(columnName = WAIST_FIELD_NAME)
    private boolean waist = false;

    @DatabaseField(columnName = WAIST_VALUE_FIELD_NAME)
    private float waistRefValue = 0.0f;

    @DatabaseField(columnName = WAIST_VALUE_FIELD_DATE_NAME)
    private Date waistRefValueDate = null;

    @DatabaseField(columnName = CALF_FIELD_NAME)
    private boolean calf = false;

    @DatabaseField(columnName = CALF_VALUE_FIELD_NAME)
    private float calfRefValue = 0.0f;

    @DatabaseField(columnName = CALF_VALUE_FIELD_DATE_NAME)
    private Date calfRefValueDate = null;

    @DatabaseField(columnName = HIP_FIELD_NAME)
    private boolean hip = false;

    @DatabaseField(columnName = HIP_VALUE_FIELD_NAME)
    private float hipRefValue = 0.0f;

    @DatabaseField(columnName = HIP_VALUE_FIELD_DATE_NAME)
    private Date hipRefValueDate = null;

    @DatabaseField(columnName = THIGH_FIELD_NAME)
    private boolean thigh = false;

    @DatabaseField(columnName = THIGH_VALUE_FIELD_NAME)
    private float thighRefValue = 0.0f;

    @DatabaseField(columnName = THIGH_VALUE_FIELD_DATE_NAME)
    private Date thighRefValueDate = null;

    @DatabaseField(columnName = START_DATE_FIELD_NAME)
    private Date startDate = null;

    @DatabaseField(columnName = END_DATE_FIELD_NAME)
    private Date endDate = null;

    /**
     * Has no unique constraint, unlike the same column in GoalOld, so several goal rows can carry
     * one user id.
     */
    @DatabaseField(columnName = SEB_USER_ID_FIELD_NAME)
    private String sebUserId = null;

    @DatabaseField(columnName = MODIFICATION_DATE_FIELD_NAME)
    private Date modificationDate = null;

    @DatabaseField(columnName = IS_CURRENT_GOAL)
    private boolean isCurrentGoal = false;

    @DatabaseField(columnName = IS_FINISHED)
    private boolean isFinished = false;

    public Goal() {
    }

    /**
     * Goes through setType so the enum is turned into its int code; a null goalType throws
     * NullPointerException from the switch there.
     */
    public Goal(GoalType goalType, String sebId) {
        setType(goalType);
        sebUserId = sebId;
    }

    public int getId() {
        return id;
    }

    /**
     * Decodes the stored int with fixed cases matching the enum values; any other code, for
     * example a 7 read from the database, yields GOAL_TYPE_NONE.
     */
    public GoalType getType() {
        GoalType result;

        switch (type) {
            case 1:
                result = GoalType.GOAL_TYPE_SLIM;
                break;
            case 2:
                result = GoalType.GOAL_TYPE_MUSCLE;
                break;
            case 3:
                result = GoalType.GOAL_TYPE_STABLE;
                break;
            case 4:
                result = GoalType.GOAL_TYPE_IDEAL_WEIGHT;
                break;
            default:
                result = GoalType.GOAL_TYPE_NONE;
                break;
        }
        return result;
    }

    /**
     * Writes the code per listed constant rather than through getValue; a constant without a case
     * reaches the empty default branch and leaves the stored type unchanged.
     */
    public void setType(GoalType type) {
        switch (type) {
            case GOAL_TYPE_MUSCLE:
                this.type = 2;
                break;
            case GOAL_TYPE_SLIM:
                this.type = 1;
                break;
            case GOAL_TYPE_STABLE:
                this.type = 3;
                break;
            case GOAL_TYPE_IDEAL_WEIGHT:
                this.type = 4;
                break;
            case GOAL_TYPE_NONE:
                this.type = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Runs the lazy lookup first, so reading this can trigger a database query;
     * getMeasureValueFromType and existDataForObjective read the field directly and skip it.
     */
    public float getWeightRefValue() {
        initWeightValue();
        return weightRefValue;
    }

    private void initWeightValue() {
        // Queries only when no reference is stored, the type is STABLE or IDEAL_WEIGHT, and a user
        // id exists. Example: a STABLE goal with weightRefValue 0 takes the WEIGHTING measure that
        // getOldestMeasure returns for the user and startDate, say 72.5. Later calls then stop
        // querying because the value is no longer 0. startDate is read raw here and may still be
        // null.
        if (weightRefValue == 0.0f && (getType() == GoalType.GOAL_TYPE_STABLE || getType() == GoalType.GOAL_TYPE_IDEAL_WEIGHT) && sebUserId != null) {
            final Measure measure = new MeasureRequest().getOldestMeasure(sebUserId, Measure.MEASURE_TYPE.WEIGHTING, startDate);

            // When no measure is found both fields stay unset, so the next getter call repeats the
            // query.
            if (measure != null) {
                weightRefValue = measure.getValue();
                weightRefValueDate = measure.getDate();
            }
        }
    }

    /**
     * Once a non-zero reference exists, including one loaded by initWeightValue, later values are
     * ignored until resetGoal clears it.
     */
    public void setWeightRefValue(float weightRefValue) {
        if (this.weightRefValue == 0)
            this.weightRefValue = weightRefValue;
    }

    public Date getWeightRefValueDate() {
        initWeightValue();
        return weightRefValueDate;
    }

    /**
     * Same write-once rule as the value, keyed on null instead of 0.
     */
    public void setWeightRefValueDate(Date weightRefValueDate) {
        if (this.weightRefValueDate == null)
            this.weightRefValueDate = weightRefValueDate;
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

    /**
     * Fills a missing start date with the current time and keeps it, so the first read fixes the
     * start; isEmptyGoal and initWeightValue read the field directly and still see null before
     * that.
     */
    public Date getStartDate() {
        if (startDate == null) {
            startDate = new Date();
        }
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

    public boolean isCurrentGoal() {
        return isCurrentGoal;
    }

    public void setCurrentGoal(boolean currentGoal) {
        isCurrentGoal = currentGoal;
    }

    public float getChestRefValue() {
        return chestRefValue;
    }

    /**
     * Stores only when the chest flag is already true and no reference is held, so call
     * setChest(true) first; every other body-part value setter follows the same two conditions.
     */
    public void setChestRefValue(float chestRefValue) {
        if (chest && this.chestRefValue == 0)
            this.chestRefValue = chestRefValue;
    }

    public Date getChestRefValueDate() {
        return chestRefValueDate;
    }

    /**
     * Date counterpart of the value setter: it needs the flag and an unset date, and a value and a
     * date can be stored independently of each other.
     */
    public void setChestRefValueDate(Date chestRefValueDate) {
        if (chest && this.chestRefValueDate == null)
            this.chestRefValueDate = chestRefValueDate;
    }

    public float getArmRefValue() {
        return armRefValue;
    }

    public void setArmRefValue(float armRefValue) {
        if (arm && this.armRefValue == 0)
            this.armRefValue = armRefValue;
    }

    public Date getArmRefValueDate() {
        return armRefValueDate;
    }

    public void setArmRefValueDate(Date armRefValueDate) {
        if (arm && this.armRefValueDate == null)
            this.armRefValueDate = armRefValueDate;
    }

    public float getWaistRefValue() {
        return waistRefValue;
    }

    public void setWaistRefValue(float waistRefValue) {
        if (waist && this.waistRefValue == 0)
            this.waistRefValue = waistRefValue;
    }

    public Date getWaistRefValueDate() {
        return waistRefValueDate;
    }

    public void setWaistRefValueDate(Date waistRefValueDate) {
        if (waist && this.waistRefValueDate == null)
            this.waistRefValueDate = waistRefValueDate;
    }

    public float getCalfRefValue() {
        return calfRefValue;
    }

    public void setCalfRefValue(float calfRefValue) {
        if (calf && this.calfRefValue == 0)
            this.calfRefValue = calfRefValue;
    }

    public Date getCalfRefValueDate() {
        return calfRefValueDate;
    }

    public void setCalfRefValueDate(Date calfRefValueDate) {
        if (calf && this.calfRefValueDate == null)
            this.calfRefValueDate = calfRefValueDate;
    }

    public float getHipRefValue() {
        return hipRefValue;
    }

    public void setHipRefValue(float hipRefValue) {
        if (hip && this.hipRefValue == 0)
            this.hipRefValue = hipRefValue;
    }

    public Date getHipRefValueDate() {
        return hipRefValueDate;
    }

    public void setHipRefValueDate(Date hipRefValueDate) {
        if (hip && this.hipRefValueDate == null)
            this.hipRefValueDate = hipRefValueDate;
    }

    public float getThighRefValue() {
        return thighRefValue;
    }

    /**
     * Last of the gated value setters; with thigh false, or a reference already non-zero, the
     * argument is dropped without notice.
     */
    public void setThighRefValue(float thighRefValue) {
        if (thigh && this.thighRefValue == 0)
            this.thighRefValue = thighRefValue;
    }

    public Date getThighRefValueDate() {
        return thighRefValueDate;
    }

    public void setThighRefValueDate(Date thighRefValueDate) {
        if (thigh && this.thighRefValueDate == null)
            this.thighRefValueDate = thighRefValueDate;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    /**
     * True when at least one of the six body-part flags is set; the weight fields are not
     * considered.
     */
    public boolean existMeasurerMeasureForObjective() {
        return getArm() || getCalf() || getChest() || getHip() || getThigh() || getWaist();
    }

    /**
     * Reads weightRefValue without the lazy lookup, so a STABLE goal whose reference was never
     * loaded, with no flags and no variation, reports no data.
     */
    public boolean existDataForObjective() {
        return existMeasurerMeasureForObjective() || weightVariation != 0 || weightRefValue != 0;
    }

    /**
     * Lists the enabled body-part measures in the fixed order arm, chest, waist, hip, thigh, calf.
     * WEIGHTING is never added, and the list is empty rather than null when no flag is set.
     */
    public List<Measure.MEASURE_TYPE> getGetActiveMeasureList() {
        final List<Measure.MEASURE_TYPE> measureList = new ArrayList<>();
        if (existMeasurerMeasureForObjective()) {
            if (arm)
                measureList.add(Measure.MEASURE_TYPE.ARM);
            if (chest)
                measureList.add(Measure.MEASURE_TYPE.CHEST);
            if (waist)
                measureList.add(Measure.MEASURE_TYPE.WAIST);
            if (hip)
                measureList.add(Measure.MEASURE_TYPE.HIP);
            if (thigh)
                measureList.add(Measure.MEASURE_TYPE.THIGH);
            if (calf)
                measureList.add(Measure.MEASURE_TYPE.CALF);
        }

        return measureList;
    }

    /**
     * Returns the stored reference for a measure type, or 0.0f for a type without a case here. The
     * weight comes straight from the field without initWeightValue, and a null measureType throws
     * NullPointerException from the switch.
     */
    public float getMeasureValueFromType(Measure.MEASURE_TYPE measureType) {
        float result = 0.0f;
        switch (measureType) {
            case WEIGHTING:
                result = weightRefValue;
                break;
            case CHEST:
                result = chestRefValue;
                break;
            case ARM:
                result = armRefValue;
                break;
            case WAIST:
                result = waistRefValue;
                break;
            case HIP:
                result = hipRefValue;
                break;
            case THIGH:
                result = thighRefValue;
                break;
            case CALF:
                result = calfRefValue;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Same mapping as getMeasureValueFromType but for dates, giving null for unhandled types or
     * unset dates.
     */
    public Date getMeasureDateFromType(Measure.MEASURE_TYPE measureType) {
        Date result = null;
        switch (measureType) {
            case WEIGHTING:
                result = weightRefValueDate;
                break;
            case CHEST:
                result = chestRefValueDate;
                break;
            case ARM:
                result = armRefValueDate;
                break;
            case WAIST:
                result = waistRefValueDate;
                break;
            case HIP:
                result = hipRefValueDate;
                break;
            case THIGH:
                result = thighRefValueDate;
                break;
            case CALF:
                result = calfRefValueDate;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Collects reference dates in the same order as getGetActiveMeasureList but skips enabled
     * parts whose date is null, so the two lists can differ in length and their indexes need not
     * line up.
     */
    public List<Date> getGetActiveMeasureDateList() {
        final List<Date> measureList = new ArrayList<>();
        if (existMeasurerMeasureForObjective()) {
            if (arm && armRefValueDate != null)
                measureList.add(armRefValueDate);
            if (chest && chestRefValueDate != null)
                measureList.add(chestRefValueDate);
            if (waist && waistRefValueDate != null)
                measureList.add(waistRefValueDate);
            if (hip && hipRefValueDate != null)
                measureList.add(hipRefValueDate);
            if (thigh && thighRefValueDate != null)
                measureList.add(thighRefValueDate);
            if (calf && calfRefValueDate != null)
                measureList.add(calfRefValueDate);
        }

        return measureList;
    }

    public boolean isEmptyGoal() {
        // Because && binds tighter than ||, the goal is empty when its type is NONE, or it holds
        // no data, or both dates are null; a goal with only an end date set is not empty.
        // startDate is read raw, so the default from getStartDate counts only if that getter ran
        // before.
        return type == GoalType.GOAL_TYPE_NONE.value || !existDataForObjective() || startDate == null && endDate == null;

    }

    /**
     * Returns every goal field to its default except id, sebUserId and modificationDate, so the
     * object stays tied to its row and user. This is the only member that clears the write-once
     * reference values and the flags that gate them.
     */
    public void resetGoal() {
        type = GoalType.GOAL_TYPE_NONE.getValue();
        weightRefValue = 0.0f;
        weightVariation = 0.0f;
        weightRefValueDate = null;
        chestRefValue = 0.0f;
        chest = false;
        chestRefValueDate = null;
        armRefValue = 0.0f;
        arm = false;
        armRefValueDate = null;
        waistRefValue = 0.0f;
        waist = false;
        waistRefValueDate = null;
        calfRefValue = 0.0f;
        calf = false;
        calfRefValueDate = null;
        hipRefValue = 0.0f;
        hip = false;
        hipRefValueDate = null;
        thighRefValue = 0.0f;
        thigh = false;
        thighRefValueDate = null;
        thighRefValue = 0.0f;
        startDate = null;
        endDate = null;
        isCurrentGoal = false;
        isFinished = false;
    }

    /**
     * Prints every mapped field as stored, without triggering the weight lookup.
     */
    @Override
    public String toString() {
        return "Goal{" +
                "id=" + id +
                ", type=" + type +
                ", weightVariation=" + weightVariation +
                ", weightRefValue=" + weightRefValue +
                ", weightRefValueDate=" + weightRefValueDate +
                ", chest=" + chest +
                ", chestRefValue=" + chestRefValue +
                ", chestRefValueDate=" + chestRefValueDate +
                ", arm=" + arm +
                ", armRefValue=" + armRefValue +
                ", armRefValueDate=" + armRefValueDate +
                ", waist=" + waist +
                ", waistRefValue=" + waistRefValue +
                ", waistRefValueDate=" + waistRefValueDate +
                ", calf=" + calf +
                ", calfRefValue=" + calfRefValue +
                ", calfRefValueDate=" + calfRefValueDate +
                ", hip=" + hip +
                ", hipRefValue=" + hipRefValue +
                ", hipRefValueDate=" + hipRefValueDate +
                ", thigh=" + thigh +
                ", thighRefValue=" + thighRefValue +
                ", thighRefValueDate=" + thighRefValueDate +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", sebUserId='" + sebUserId + '\'' +
                ", modificationDate=" + modificationDate +
                ", isCurrentGoal=" + isCurrentGoal +
                ", isFinished=" + isFinished +
                '}';
    }

    /**
     * The int given to each constant equals the code that setType writes and getType reads, and
     * GOAL_TYPE_NONE's value is the default of the type column.
     */
    public enum GoalType {
        GOAL_TYPE_NONE(0), GOAL_TYPE_SLIM(1), GOAL_TYPE_MUSCLE(2), GOAL_TYPE_STABLE(3), GOAL_TYPE_IDEAL_WEIGHT(4);

        private int value;

        GoalType(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }
}
