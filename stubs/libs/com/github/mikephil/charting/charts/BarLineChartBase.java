/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): a chart over x indexes and y values, with axes and limit lines, drawn as plain lines. It scrolls
 * sideways by dragging and doesn't zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<LineDataSet>> extends Chart<T> {
    private static final int Y_LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Transformer transformer = new Transformer(mViewPortHandler);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(mViewPortHandler, xAxis, transformer);
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float lowestVisibleX;
    private float touchStartX;
    private float dragStartLowestX;
    private boolean dragging;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The stand-in doesn't zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** The stand-in doesn't zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The stand-in doesn't zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        xAxisRenderer = renderer;
    }

    /**
     * The argument is ignored and both axes share one transformer, scaled to the left axis's
     * range, whereas the library keeps one transformer for each axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return transformer;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Without zoom, the visible range is never below the maximum. */
    public void setVisibleXRangeMinimum(float minXRange) {
    }

    public void moveViewToX(float xIndex) {
        lowestVisibleX = xIndex;
        invalidate();
    }

    private float visibleRange() {
        return Math.max(1f, Math.min(getXValCount() - 1, visibleXRangeMaximum));
    }

    private float lowestVisible() {
        return Math.max(0f, Math.min(lowestVisibleX, getXValCount() - 1 - visibleRange()));
    }

    @Override
    protected void drawData(Canvas canvas) {
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (LineDataSet dataSet : mData.getDataSets()) {
            for (Entry entry : dataSet.getYVals()) {
                dataMin = Math.min(dataMin, entry.getVal());
                dataMax = Math.max(dataMax, entry.getVal());
            }
        }
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 1f;
        }
        float yMin = axisLeft.getAxisMinValue(dataMin);
        float yMax = Math.max(axisLeft.getAxisMaxValue(dataMax), yMin + 1f);

        float textSize = 10f * mDensity;
        paint.setTextSize(textSize);
        float left = 4f * mDensity;
        if (axisLeft.isEnabled()) {
            left += Math.max(paint.measureText(axisLeft.getValueFormatter().getFormattedValue(yMax, axisLeft)),
                    paint.measureText(axisLeft.getValueFormatter().getFormattedValue(yMin, axisLeft))) + 4f * mDensity;
        }
        // The right axis only reserves a margin as wide as the left axis's labels, and no
        // right-axis line or labels are drawn, unlike the library, which draws an enabled right
        // axis with its own scale.
        float right = getWidth() - (axisRight.isEnabled() ? left : 4f * mDensity);
        float bottom = getHeight() - textSize * 1.5f - mExtraBottomOffset;
        mViewPortHandler.setContent(left, textSize, right, bottom);

        float low = lowestVisible();
        float range = visibleRange();
        transformer.prepareMatrix(low, range, yMin, yMax - yMin);

        canvas.save();
        canvas.clipRect(left, 0, right, bottom);
        // Only the left axis's limit lines are drawn, whereas the library also draws those set on
        // the right axis and the x axis.
        for (LimitLine limitLine : axisLeft.getLimitLines()) {
            drawLimitLine(canvas, limitLine, left, right);
        }
        List<LineDataSet> dataSets = mData.getDataSets();
        for (LineDataSet dataSet : dataSets) {
            drawDataSet(canvas, dataSet);
        }
        canvas.restore();

        drawAxes(canvas, yMin, yMax, left, right, bottom);
        xAxis.setValues(mData.getXVals());
        xAxisRenderer.renderAxisLabels(canvas, (int) Math.floor(low), (int) Math.ceil(low + range), textSize);
        drawMarker(canvas);
    }

    private void drawLimitLine(Canvas canvas, LimitLine limitLine, float left, float right) {
        float[] pts = {0f, limitLine.getLimit()};
        transformer.pointValuesToPixel(pts);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(limitLine.getLineColor());
        paint.setStrokeWidth(limitLine.getLineWidth() * mDensity);
        paint.setPathEffect(limitLine.getDashPathEffect());
        Path path = new Path();
        path.moveTo(left, pts[1]);
        path.lineTo(right, pts[1]);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        if (limitLine.getLabel() != null && !limitLine.getLabel().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(limitLine.getTextColor());
            paint.setTextSize(limitLine.getTextSize() * mDensity);
            boolean onLeft = limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                    || limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean onTop = limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                    || limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            paint.setTextAlign(onLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float y = onTop ? pts[1] - 4f * mDensity : pts[1] + paint.getTextSize();
            canvas.drawText(limitLine.getLabel(), onLeft ? left + 4f * mDensity : right - 4f * mDensity, y, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet dataSet) {
        List<Entry> entries = dataSet.getYVals();
        if (entries.isEmpty()) {
            return;
        }
        float[] pts = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            pts[2 * i] = entries.get(i).getXIndex();
            pts[2 * i + 1] = entries.get(i).getVal();
        }
        transformer.pointValuesToPixel(pts);
        Path line = new Path();
        line.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            line.lineTo(pts[i], pts[i + 1]);
        }
        if (dataSet.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(pts[pts.length - 2], mViewPortHandler.contentBottom());
            fill.lineTo(pts[0], mViewPortHandler.contentBottom());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dataSet.getFillColor());
            paint.setAlpha(dataSet.getFillAlpha());
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        if (dataSet.getLineWidth() > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            // The line takes the first circle color, whereas the library strokes it with the data
            // set's own color.
            paint.setColor(dataSet.getCircleColor(0));
            paint.setStrokeWidth(dataSet.getLineWidth() * mDensity);
            canvas.drawPath(line, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float radius = dataSet.getCircleRadius() * mDensity;
        for (int i = 0; i < entries.size(); i++) {
            paint.setColor(dataSet.getCircleColor(i));
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], radius, paint);
            if (dataSet.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(pts[2 * i], pts[2 * i + 1], radius / 2f, paint);
            }
            if (dataSet.isDrawValuesEnabled()) {
                // Values are drawn in the x axis's text color as plain String.valueOf text,
                // whereas the library uses the data set's value text color and value formatter.
                paint.setColor(xAxis.getTextColor());
                paint.setTypeface(dataSet.getValueTypeface());
                paint.setTextSize(dataSet.getValueTextSize() * mDensity);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(entries.get(i).getVal()), pts[2 * i], pts[2 * i + 1] - radius - 2f * mDensity, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(null);
            }
        }
    }

    private void drawAxes(Canvas canvas, float yMin, float yMax, float left, float right, float bottom) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mDensity);
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (!axisLeft.isEnabled()) {
            return;
        }
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(left, mViewPortHandler.contentTop(), left, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10f * mDensity);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Six labels always span yMin to yMax in equal steps, ignoring any label count set on the
        // axis, whereas the library picks rounded intervals.
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = yMin + (yMax - yMin) * i / (Y_LABEL_COUNT - 1);
            float[] pts = {0f, value};
            transformer.pointValuesToPixel(pts);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getAxisLineColor());
                canvas.drawLine(left, pts[1], right, pts[1], paint);
            }
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(value, axisLeft),
                    left - 4f * mDensity, pts[1] + paint.getTextSize() / 3f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawMarker(Canvas canvas) {
        if (mMarkerView == null || mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSets().size()) {
            return;
        }
        for (Entry entry : mData.getDataSets().get(mHighlight.getDataSetIndex()).getYVals()) {
            if (entry.getXIndex() == mHighlight.getXIndex()) {
                float[] pts = {entry.getXIndex(), entry.getVal()};
                transformer.pointValuesToPixel(pts);
                mMarkerView.refreshContent(entry, mHighlight);
                mMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                canvas.save();
                canvas.translate(pts[0] + mMarkerView.getXOffset(pts[0]), pts[1] + mMarkerView.getYOffset(pts[1]));
                mMarkerView.draw(canvas);
                canvas.restore();
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || getXValCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                dragStartLowestX = lowestVisible();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - touchStartX;
                if (dragging || Math.abs(dx) > touchSlop) {
                    dragging = true;
                    float width = mViewPortHandler.contentRight() - mViewPortHandler.contentLeft();
                    lowestVisibleX = dragStartLowestX - dx / Math.max(1f, width) * visibleRange();
                    lowestVisibleX = lowestVisible();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    selectNearest(transformer.pixelToXValue(event.getX()));
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A tap selects an entry whose x index is within half an index of the touch, keeping the first
     * data set on a tie and ignoring the touch's height. The library instead picks the data set
     * whose value is closest to the touch vertically, and a second tap on the same entry clears
     * the selection there but keeps it here.
     */
    private void selectNearest(float xValue) {
        Entry nearest = null;
        int nearestDataSet = -1;
        List<LineDataSet> dataSets = mData.getDataSets();
        for (int d = 0; d < dataSets.size(); d++) {
            for (Entry entry : dataSets.get(d).getYVals()) {
                if (Math.abs(entry.getXIndex() - xValue) <= 0.5f
                        && (nearest == null || Math.abs(entry.getXIndex() - xValue) < Math.abs(nearest.getXIndex() - xValue))) {
                    nearest = entry;
                    nearestDataSet = d;
                }
            }
        }
        if (nearest == null) {
            mHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = new Highlight(nearest.getXIndex(), nearestDataSet);
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(nearest, nearestDataSet, mHighlight);
            }
        }
        invalidate();
    }
}
