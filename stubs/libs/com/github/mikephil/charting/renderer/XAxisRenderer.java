/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): draws the x axis labels under the view port, one label an x index.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws the labels of the x indexes from..to (both included). */
    public void renderAxisLabels(Canvas c, int from, int to, float textSize) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(textSize);
        List<String> values = mXAxis.getValues();
        float y = mViewPortHandler.contentBottom() + textSize * 1.2f;
        for (int i = Math.max(0, from); i <= to && i < values.size(); i++) {
            float[] position = {i, 0f};
            mTrans.pointValuesToPixel(position);
            drawLabel(c, values.get(i), position[0], y);
        }
    }

    /** Draws one label centred on x, its first line's baseline at y. */
    protected void drawLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mAxisLabelPaint);
    }
}
