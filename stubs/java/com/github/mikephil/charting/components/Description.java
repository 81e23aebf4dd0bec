/*
 * Stand-in for MPAndroidChart's chart description (a chart renderer no registry here serves):
 * the stand-in chart is given no description text, so it draws none, enabled or not.
 */
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) {
    }
}
