/*
 * Stand-in for MPAndroidChart's pie data set (a chart renderer no registry here serves): the
 * entries, their colours (reused in turn when there are more entries than colours) and the
 * slice spacing that the stand-in PieChart draws with. The label, icons and the selection shift
 * are not used (the stand-in draws no legend, no icons and has no touch selection).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        colors.add(0xff9e9e9e);
    }

    public void setDrawIcons(boolean drawIcons) {
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setIconsOffset(MPPointF iconsOffset) {
    }

    public void setSelectionShift(float selectionShift) {
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    List<PieEntry> getEntries() {
        return entries;
    }

    int getColor(int index) {
        return colors.get(index % colors.size());
    }

    float getSliceSpace() {
        return sliceSpace;
    }
}
