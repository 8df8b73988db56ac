/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, not served here): the x labels and the data sets of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ChartData<T> {
    private final List<String> xVals;
    private final List<T> dataSets;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<>() : xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return Collections.unmodifiableList(xVals);
    }

    public List<T> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }

    public int getIndexOfDataSet(T dataSet) {
        return dataSets.indexOf(dataSet);
    }
}
