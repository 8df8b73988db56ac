/*
 * Chart marker that shows the highlighted entry's value to one decimal, followed by a unit label.
 * It offsets itself so that it sits centred above the touched point.
 */
package com.zensavo.bodypartner.legacy.mpchart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.zensavo.bodypartner.R;

import java.util.Locale;

/**
 * Chart marker: the highlighted value with its unit, centred above the point.
 */
public class CustomMarkerView extends MarkerView {

    private final TextView mText;
    private final String mUnitLabel;

    public CustomMarkerView(Context context, int layoutResource, String unitLabel) {
        super(context, layoutResource);
        mText = findViewById(R.id.marker_text);
        mUnitLabel = unitLabel;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The device locale picks the decimal mark: a value of 72.46 with the unit kg shows as
        // 72.5 kg, or as 72,5 kg where the comma is the decimal mark.
        mText.setText(String.format(Locale.getDefault(), "%.1f %s", e.getVal(), mUnitLabel));
    }

    @Override
    public int getXOffset(float xpos) {
        // Moving left by half the width centres the marker on the point; integer division makes a
        // 101 px width give -50.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Moving up by the full height puts the marker's bottom edge on the point, so the marker
        // is drawn above it.
        return -getHeight();
    }
}
