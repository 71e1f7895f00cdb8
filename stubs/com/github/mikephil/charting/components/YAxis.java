/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
 * line chart that keeps the data it is given and draws each data set as a line in its colour.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    /** The axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }
}
