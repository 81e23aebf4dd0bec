/*
 * Stand-in for MPAndroidChart's chart description (a chart renderer no registry here serves):
 * whether the description is shown. The stand-in chart is given no description text, so it
 * draws none either way.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
