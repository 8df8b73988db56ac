/*
 * X axis renderer for the chart library that splits each label on newlines and draws the pieces as
 * stacked lines at the same x.
 */
package com.zensavo.bodypartner.legacy.mpchart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X axis whose labels may hold several lines, separated by "\n", drawn one under the other.
 */
public class MultiLineXAxisRenderer extends XAxisRenderer {

    public MultiLineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y) {
        String[] lines = label.split("\n");
        // The paint's text size is used as the line step. With a 30 px size, a label made of Mon
        // and 12 joined by a newline draws Mon at y and 12 at y + 30.
        float lineHeight = mAxisLabelPaint.getTextSize();
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], x, y + i * lineHeight, mAxisLabelPaint);
        }
    }
}
