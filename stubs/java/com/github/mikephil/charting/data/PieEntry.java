/*
 * Stand-in for MPAndroidChart's pie entry (a chart renderer no registry here serves): one slice's
 * value and label (the attached data is not used).
 */
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float value;
    private final String label;

    public PieEntry(float value, String label, Object data) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
