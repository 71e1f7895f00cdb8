/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
 * line chart that keeps the data it is given and draws each data set as a line in its colour.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
