/*
 * Maps one body measurement row of the "measures" table through ORMLite annotations, so a DAO can
 * create and load it as a plain object. The kind of measurement is kept as an int column and
 * converted to and from the nested MEASURE_TYPE enum by getType and setType. Ints that match no
 * constant read back as UNKNOWN. The type, value and date columns form one unique combination. All
 * other state is a mutable field with a declared default, filled by the full constructor or the
 * setters, and the class is Serializable so instances can go through Java serialization.
 */
package com.zensavo.bodypartner.legacy.databases.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Measure
 * <p>
 * ORM used to represent "measures" table in database
 */
@DatabaseTable(tableName = "measures")
public class Measure implements Serializable {
    // Constants
    public static final String ID_FIELD_NAME = "id";
    /**
     * Along with ID_FIELD_NAME above, these are the column names used by the annotations below;
     * being public, query code can use the same names instead of repeating literals.
     */
    public static final String DATE_FIELD_NAME = "date";
    public static final String PROFILE_ID_FIELD_NAME = "profile_id";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String VALUE_FIELD_NAME = "value";
    public static final String BMI_FIELD_NAME = "bmi";
    public static final String FAT_MASS_FIELD_NAME = "fat_mass";
    public static final String HYDRATION_FIELD_NAME = "hydration";
    public static final String IMPEDANCE_FIELD_NAME = "impedance";
    public static final String VALID_DATA_FIELD_NAME = "valid_data";
    public static final String SYNC_WITH_DCP_FIELD_NAME = "sync_with_dcp";
    public static final String SYNC_WITH_GOOGLE_FIT_FIELD_NAME = "sync_with_google_fit";
    public static final String FUNCTIONAL_ID_FIELD_NAME = "functional_id";
    public static final String DEVICE_ID_FIELD_NAME = "device_id";
    public static final String SOURCE_FIELD_NAME = "source";
    /**
     * Two source labels; neither the constructor nor setSource checks a value against them, so
     * source may hold any string, and a no-argument Measure keeps the empty-string default.
     */
    public static final String MEASURE_FROM_GOOGLE_FIT = "from_google_fit";
    public static final String MEASURE_FROM_BODY_PARTNER = "from_body_partner";
    public static final int NO_MEASURE_VALUE = 0;
    // ORM
    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    private int id;
    /**
     * Stored as the enum's raw int; the default 1 makes a no-argument Measure a WEIGHTING.
     * uniqueCombo on type, value and date makes the three one composite unique key: a second
     * WEIGHTING of 72.5 at the same date is rejected on insert, while a different value or date is
     * accepted.
     */
    @DatabaseField(columnName = TYPE_FIELD_NAME, uniqueCombo = true)
    private int type = MEASURE_TYPE.WEIGHTING.getValue();
    @DatabaseField(columnName = VALUE_FIELD_NAME, uniqueCombo = true)
    private float value = 0;
    @DatabaseField(columnName = DATE_FIELD_NAME, uniqueCombo = true)
    private Date date = null;
    /**
     * Held as text; the long overload of setProfileID converts numeric ids into the same column.
     */
    @DatabaseField(columnName = PROFILE_ID_FIELD_NAME)
    private String profileID = null;
    @DatabaseField(columnName = BMI_FIELD_NAME)
    private float bmi = 0;
    @DatabaseField(columnName = FAT_MASS_FIELD_NAME)
    private float fatMass = 0;
    @DatabaseField(columnName = HYDRATION_FIELD_NAME)
    private float hydration = 0;
    @DatabaseField(columnName = IMPEDANCE_FIELD_NAME)
    private int impedance = 0;
    /**
     * A new measure starts valid and with both sync flags false until a caller changes them.
     */
    @DatabaseField(columnName = VALID_DATA_FIELD_NAME)
    private boolean valid = true;
    @DatabaseField(columnName = SYNC_WITH_DCP_FIELD_NAME)
    private boolean syncWithDCP = false;
    @DatabaseField(columnName = SYNC_WITH_GOOGLE_FIT_FIELD_NAME)
    private boolean syncWithGoogleFit = false;
    @DatabaseField(columnName = FUNCTIONAL_ID_FIELD_NAME)
    private int functionalID = 0;
    @DatabaseField(columnName = DEVICE_ID_FIELD_NAME)
    private long deviceID = 0;
    @DatabaseField(columnName = SOURCE_FIELD_NAME)
    private String source = "";

    /**
     * Default constructor
     */
    public Measure() {
    }

    /**
     * Complete Constructor
     *
     * @param measureType
     * @param value
     * @param date
     * @param profileID
     * @param source
     */
    public Measure(MEASURE_TYPE measureType,
                   float value,
                   Date date,
                   String profileID,
                   String source) {
        // measureType must be non-null: calling getValue on null throws NullPointerException
        // before any field is assigned. Fields not passed here (bmi, fatMass, hydration,
        // impedance, valid, both sync flags, functionalID, deviceID) keep their declared defaults.
        type = measureType.getValue();
        this.value = value;
        this.date = date;
        this.profileID = profileID;
        this.source = source;
    }

    /**
     * Returns id
     *
     * @return int
     */
    public int getId() {
        // Stays 0 until ORMLite creates the row, because the column is a generatedId filled on
        // create.
        return id;
    }

    /**
     * Returns type
     *
     * @return MEASURE_TYPE
     */
    public MEASURE_TYPE getType() {
        // Decodes through fromIntValue, so a row holding a number no constant uses, such as 9,
        // reads as UNKNOWN instead of failing.
        return MEASURE_TYPE.fromIntValue(type);
    }

    /**
     * Set type
     *
     * @param type
     */
    public void setType(MEASURE_TYPE type) {
        // As in the constructor, a null type throws NullPointerException and leaves the stored int
        // unchanged; setting UNKNOWN stores -1.
        this.type = type.getValue();
    }

    /**
     * Returns value
     *
     * @return float
     */
    public float getValue() {
        return value;
    }

    /**
     * Sets value
     *
     * @param value
     */
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Returns date
     *
     * @return Date
     */
    public Date getDate() {
        // Returns the field's own Date reference, so mutating the returned object changes this
        // entity as well.
        return date;
    }

    /**
     * Sets date
     *
     * @param date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns profileID
     *
     * @return String
     */
    public String getProfileID() {
        return profileID;
    }

    /**
     * Sets profileID
     *
     * @param profileID
     */
    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    /**
     * Sets profileID from a numeric id
     *
     * @param profileID
     */
    public void setProfileID(long profileID) {
        // String.valueOf gives the decimal form, e.g. 42L becomes "42" and -7L becomes "-7".
        this.profileID = String.valueOf(profileID);
    }

    /**
     * Returns bmi
     *
     * @return float
     */
    public float getBmi() {
        return bmi;
    }

    /**
     * Sets bmi
     *
     * @param bmi
     */
    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    /**
     * Returns fatMass
     *
     * @return float
     */
    public float getFatMass() {
        return fatMass;
    }

    /**
     * Sets fatMass
     *
     * @param fatMass
     */
    public void setFatMass(float fatMass) {
        this.fatMass = fatMass;
    }

    /**
     * Returns hydration
     *
     * @return float
     */
    public float getHydration() {
        return hydration;
    }

    /**
     * Sets hydration
     *
     * @param hydration
     */
    public void setHydration(float hydration) {
        this.hydration = hydration;
    }

    /**
     * Returns impedance
     *
     * @return int
     */
    public int getImpedance() {
        return impedance;
    }

    /**
     * Sets impedance
     *
     * @param impedance
     */
    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }

    /**
     * Returns valid
     *
     * @return boolean
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Sets valid
     *
     * @param valid
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Returns syncWithDCP
     *
     * @return boolean
     */
    public boolean isSyncWithDCP() {
        return syncWithDCP;
    }

    /**
     * Sets syncWithDCP
     *
     * @param syncWithDCP
     */
    public void setSyncWithDCP(boolean syncWithDCP) {
        this.syncWithDCP = syncWithDCP;
    }

    /**
     * Returns syncWithGoogleFit flag
     *
     * @return boolean
     */
    public boolean isSyncWithGoogleFit() {
        return syncWithGoogleFit;
    }

    /**
     * Sets syncWithGoogleFit flag
     *
     * @param syncWithGoogleFit syncWithGoogleFit flag
     */
    public void setSyncWithGoogleFit(boolean syncWithGoogleFit) {
        this.syncWithGoogleFit = syncWithGoogleFit;
    }

    /**
     * Returns functionalID
     *
     * @return int
     */
    public int getFunctionalID() {
        return functionalID;
    }

    /**
     * Sets functionalID
     *
     * @param functionalID
     */
    public void setFunctionalID(int functionalID) {
        this.functionalID = functionalID;
    }

    /**
     * Returns deviceID
     *
     * @return long
     */
    public long getDeviceID() {
        return deviceID;
    }

    /**
     * Sets deviceID
     *
     * @param deviceID
     */
    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Returns source
     *
     * @return String
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets source
     *
     * @param source
     */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Prints the stored int for type, e.g. "type = 1" for WEIGHTING, not the enum name; id,
        // fatMass, hydration and impedance are not part of the text.
        return "type = " + type + " | value = " + value + " | date = " + date +
                " | profileID = " + profileID + " | bmi = " + bmi + " | valid = " +
                valid + " | syncWithDCP = " + syncWithDCP + " | syncWithGoogleFit = " + syncWithGoogleFit +
                " | functionalID = " + functionalID + " | deviceID = " + deviceID + " | source = " + source;
    }

    /**
     * Pairs each kind of measurement with the int persisted in the type column; UNKNOWN (-1) is
     * what decoding returns when no other constant matches.
     */
    public enum MEASURE_TYPE {
        /* Unknown type */
        UNKNOWN(-1),

        /* Weighting */
        WEIGHTING(1),

        /* Hip */
        HIP(2),

        /* Waist */
        WAIST(3),

        /* Chest */
        CHEST(4),

        /* Calf */
        CALF(5),

        /* Thigh */
        THIGH(6),

        /* Arm */
        ARM(7),

        /* Height */
        HEIGHT(8);

        /**
         * The number written to and read from the database; renumbering a constant would make
         * existing rows decode to a different kind or to UNKNOWN.
         */
        private final int mValue;

        MEASURE_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose number matches:
         * 8 yields HEIGHT, 0 matches nothing and falls through to UNKNOWN, and -1 matches UNKNOWN
         * directly. It never returns null.
         */
        public static MEASURE_TYPE fromIntValue(int value) {
            for (MEASURE_TYPE t : MEASURE_TYPE.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }
            return MEASURE_TYPE.UNKNOWN;
        }
    }
}
