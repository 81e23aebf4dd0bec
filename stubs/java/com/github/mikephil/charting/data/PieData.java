/*
 * Stand-in for MPAndroidChart's pie data (a chart renderer no registry here serves): one data set
 * and how its values are written on the slices.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.List;

public class PieData {
    private final PieDataSet dataSet;
    private DefaultValueFormatter valueFormatter = new DefaultValueFormatter(0);
    private float valueTextSize = 13f;
    private int valueTextColor = 0xff000000;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(DefaultValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * @param size text size in dp
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public List<PieEntry> getEntries() {
        return dataSet.getEntries();
    }

    public int getColor(int index) {
        return dataSet.getColor(index);
    }

    public float getSliceSpace() {
        return dataSet.getSliceSpace();
    }

    public String getFormattedValue(float value) {
        return valueFormatter.getFormattedValue(value);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
