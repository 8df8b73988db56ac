/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): the x axis and its labels.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private List<String> values = new ArrayList<>();

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }
}
