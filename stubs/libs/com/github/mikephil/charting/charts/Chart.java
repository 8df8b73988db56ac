/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): a chart view that keeps its data, draws it, and reports which entry a tap selects.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected Highlight mHighlight;
    protected MarkerView mMarkerView;
    protected OnChartValueSelectedListener mSelectionListener;
    protected float mExtraBottomOffset;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final float mDensity;
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private String description = "Description";

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(12f * mDensity);
    }

    /**
     * Only PAINT_INFO is served here; any other code gives null, unlike the library, which also
     * returns its description paint.
     */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public Legend getLegend() {
        return legend;
    }

    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void highlightValue(int xIndex, int dataSetIndex) {
        // Only negative indexes clear the highlight in this stub; the library also clears it for
        // an index past the x values or data sets.
        mHighlight = xIndex < 0 || dataSetIndex < 0 ? null : new Highlight(xIndex, dataSetIndex);
        invalidate();
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset * mDensity;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public int getXValCount() {
        return mData == null ? 0 : mData.getXVals().size();
    }

    /**
     * Lays out no children, unlike the library, which lays each child over the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getXVals().isEmpty()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        drawData(canvas);
        if (description != null && !description.isEmpty()) {
            infoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 4f * mDensity, getHeight() - 4f * mDensity, infoPaint);
            infoPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
