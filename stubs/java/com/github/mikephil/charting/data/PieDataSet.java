// Replacement for MPAndroidChart's PieDataSet: the slices of a pie with their colors and spacing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawIcons = true;
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    /** Space between slices, in dp. */
    public void setSliceSpace(float spaceDp) {
        // This is only stored: the chart leaves no gap between slices, unlike MPAndroidChart.
        sliceSpace = spaceDp;
    }

    /** How far a selected slice grows, in dp. */
    public void setSelectionShift(float shiftDp) {
        selectionShift = shiftDp;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** Colors repeat when there are more slices than colors. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
