/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): turns (x index, value) pairs into pixels of the view port.
 */
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange <= 0f ? 1f : xRange;
        this.yMin = yMin;
        this.yRange = yRange <= 0f ? 1f : yRange;
    }

    /**
     * Maps values linearly into the content area only; MPAndroidChart's Transformer also applies
     * the view port's zoom and drag matrix, which this stub lacks.
     */
    public void pointValuesToPixel(float[] pts) {
        float width = viewPortHandler.contentRight() - viewPortHandler.contentLeft();
        float height = viewPortHandler.contentBottom() - viewPortHandler.contentTop();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = viewPortHandler.contentLeft() + (pts[i] - xMin) / xRange * width;
            pts[i + 1] = viewPortHandler.contentBottom() - (pts[i + 1] - yMin) / yRange * height;
        }
    }

    public float pixelToXValue(float px) {
        float width = viewPortHandler.contentRight() - viewPortHandler.contentLeft();
        return xMin + (px - viewPortHandler.contentLeft()) / (width <= 0f ? 1f : width) * xRange;
    }
}
