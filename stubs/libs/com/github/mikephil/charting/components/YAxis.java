/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): a y axis, its range and its label format. An unset bound follows the data.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private Float axisMaxValue;
    private Float axisMinValue;
    private YAxisValueFormatter valueFormatter = (value, yAxis) -> String.valueOf(Math.round(value));

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMaxValue(float dataMax) {
        return axisMaxValue != null ? axisMaxValue : dataMax;
    }

    public float getAxisMinValue(float dataMin) {
        return axisMinValue != null ? axisMinValue : dataMin;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        valueFormatter = f;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
