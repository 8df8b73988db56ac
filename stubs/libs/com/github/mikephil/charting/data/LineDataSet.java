/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): the entries of one line and how it looks. The stand-in draws every mode as straight lines.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> yVals;
    private final String label;
    private boolean drawFilled;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private boolean drawValues = true;
    private float valueTextSize = 17f;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private int highLightColor = Color.rgb(255, 187, 115);
    private Typeface valueTypeface;
    private int[] circleColors = {Color.rgb(140, 234, 255)};
    private boolean drawHighlightIndicators = true;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<>() : yVals;
        this.label = label;
    }

    /**
     * A read-only view, unlike the library, which returns its own changeable list.
     */
    public List<Entry> getYVals() {
        return Collections.unmodifiableList(yVals);
    }

    public void setDrawFilled(boolean b) {
        drawFilled = b;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    /**
     * Kept as given; the library clamps the width to between 0.2 and 10 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float w) {
        lineWidth = w;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float r) {
        circleRadius = r;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawCircleHole(boolean b) {
        drawCircleHole = b;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawValues(boolean b) {
        drawValues = b;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Kept as given; the library converts the size from dp to pixels.
     */
    public void setValueTextSize(float s) {
        valueTextSize = s;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setFillColor(int c) {
        fillColor = c;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillAlpha(int a) {
        fillAlpha = a;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setHighLightColor(int c) {
        highLightColor = c;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setValueTypeface(Typeface tf) {
        valueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setCircleColors(int... colors) {
        circleColors = colors == null || colors.length == 0 ? new int[]{Color.WHITE} : colors;
    }

    public int getCircleColor(int index) {
        return circleColors[index % circleColors.length];
    }

    public void setDrawHighlightIndicators(boolean b) {
        drawHighlightIndicators = b;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return drawHighlightIndicators;
    }

    public void setMode(Mode m) {
        mode = m;
    }
}
