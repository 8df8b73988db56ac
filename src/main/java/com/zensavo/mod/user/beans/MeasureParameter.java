package com.zensavo.mod.user.beans;

/**
 * One value of a measure, under its parameter key, with its unit.
 */
public class MeasureParameter {

    private String key;
    private Double numericValue;
    private String unit;

    public MeasureParameter(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Double getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(Double numericValue) {
        this.numericValue = numericValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
