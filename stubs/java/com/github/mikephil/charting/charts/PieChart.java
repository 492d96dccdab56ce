// Replacement for MPAndroidChart's PieChart: a View holding PieData, drawn as plain filled slices, each with its label and value; a tap or highlightValue selects a slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    private static final float START_ANGLE = 270f; // first slice starts at the top, slices go clockwise

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private Highlight[] highlighted;
    private OnChartValueSelectedListener selectionListener;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * Neither the legend nor the description is ever drawn in this stub, even when enabled, unlike
     * MPAndroidChart, which draws both when they are enabled.
     */
    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Plain stand-in: the chart is drawn in full at once, without animation. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    /** Marks the given slices as selected (null clears the selection); the listener is not called. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /**
     * Selects the slice at index x of the data set and reports it to the listener's onValueSelected;
     * an index with no slice clears the selection and calls onNothingSelected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        PieDataSet set = data == null || dataSetIndex != 0 ? null : data.getDataSet();
        int index = (int) x;
        if (set == null || x != index || index < 0 || index >= set.getEntryCount()) {
            highlightValues(null);
            if (selectionListener != null) selectionListener.onNothingSelected();
            return;
        }
        PieEntry entry = set.getEntryForIndex(index);
        Highlight highlight = new Highlight(index, entry.getY(), dataSetIndex);
        highlightValues(new Highlight[]{highlight});
        if (selectionListener != null) selectionListener.onValueSelected(entry, highlight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A second tap on the selected slice keeps it selected, and dragging does not rotate
            // the pie; MPAndroidChart clears the selection on a repeated tap and rotates the pie
            // on drag.
            highlightValue(sliceAt(event.getX(), event.getY()), 0);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Index of the slice under the point, or -1 outside the pie. */
    private int sliceAt(float px, float py) {
        float dx = px - getWidth() / 2f;
        float dy = py - getHeight() / 2f;
        if (Math.sqrt(dx * dx + dy * dy) > radius()) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        PieDataSet set = data.getDataSet();
        float total = total(set);
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += sweep(set.getEntryForIndex(i).getY(), total);
            if (angle < end) return i;
        }
        return -1;
    }

    private float radius() {
        float shift = data == null ? 0f : dp(data.getDataSet().getSelectionShift());
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(w, h) / 2f - shift);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getY());
        return total;
    }

    private static float sweep(float value, float total) {
        return total == 0f ? 0f : Math.abs(value) / total * 360f;
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) return false;
        for (Highlight h : highlighted) {
            if (h != null && (int) h.getX() == index && h.getDataSetIndex() == 0) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        float total = total(set);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        float start = START_ANGLE;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweep(set.getEntryForIndex(i).getY(), total);
            // A selected slice is drawn larger by the data set's selection shift.
            float r = isHighlighted(i) ? radius + dp(set.getSelectionShift()) : radius;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(set.getColor(i));
            // The data set's slice space is never applied here, so slices touch, while
            // MPAndroidChart leaves that gap between them.
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        // Only the white hole is drawn; MPAndroidChart also draws a translucent ring around the
        // hole by default.
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2f, paint);
        }
        drawTexts(canvas, set, total, cx, cy, drawHole ? radius * 0.75f : radius / 2f);
    }

    /** Writes on each slice, halfway out along its middle angle, the entry's label and under it its value. */
    private void drawTexts(Canvas canvas, PieDataSet set, float total, float cx, float cy, float r) {
        PercentFormatter formatter = data.getValueFormatter();
        float labelSize = sp(entryLabelTextSize);
        float valueSize = sp(data.getValueTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float start = START_ANGLE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = sweep(entry.getY(), total);
            double middle = Math.toRadians(start + sweep / 2f);
            float x = cx + (float) (r * Math.cos(middle));
            float y = cy + (float) (r * Math.sin(middle));
            start += sweep;
            if (entry.getLabel() != null) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(labelSize);
                canvas.drawText(entry.getLabel(), x, y, paint);
            }
            // Without a formatter no values are drawn here, while MPAndroidChart falls back to a
            // default formatter.
            if (formatter != null) {
                float value = usePercentValues ? sweep / 360f * 100f : entry.getY();
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(valueSize);
                canvas.drawText(formatter.getFormattedValue(value), x, y + valueSize, paint);
            }
        }
    }

    /**
     * Text sizes follow the user's font scale here, while MPAndroidChart converts them as dp, so
     * they do not.
     */
    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
