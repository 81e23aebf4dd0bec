/*
 * Stand-in for MPAndroidChart's pie chart (a chart renderer no registry here serves): a plain
 * View that keeps its data and draws one ring slice per entry, its arc proportional to the
 * entry's value, in the data set's colours, with the formatted value (and the entry label when
 * enabled) on the slice and the centre text in the hole. animateXY sweeps the slices in.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * A plain View standing in for MPAndroidChart's chart, which is a ViewGroup. It draws only the
 * ring slices, their value text and entry labels, and the centre text. It has no legend, no
 * description text, no touch highlighting and no transparent circle. The hole is left unpainted,
 * unlike MPAndroidChart, which fills the hole white by default.
 */
public class PieChart extends View {
    private static final float HOLE_RADIUS_PERCENT = 0.5f;

    private final Description description = new Description();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path slicePath = new Path();
    private final RectF outerRect = new RectF();
    private final RectF innerRect = new RectF();

    private PieData data;
    private CharSequence centerText = "";
    private boolean drawEntryLabels = true;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(dp(12f));
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        centerTextPaint.setColor(a.getColor(0, Color.BLACK));
        a.recycle();
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /**
     * @param size text size in dp
     */
    public void setCenterTextSize(float size) {
        centerTextPaint.setTextSize(dp(size));
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Sweeps the slices round over durationMillisX and grows them out over durationMillisY.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animatorX = phaseAnimator(durationMillisX);
        animatorX.addUpdateListener(animation -> phaseX = (float) animation.getAnimatedValue());
        ValueAnimator animatorY = phaseAnimator(durationMillisY);
        animatorY.addUpdateListener(animation -> phaseY = (float) animation.getAnimatedValue());
        animatorX.start();
        animatorY.start();
    }

    /**
     * Runs from 0 to 1 over the duration, redrawing the chart at each step.
     */
    private ValueAnimator phaseAnimator(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> invalidate());
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0)
            return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float holeRadius = radius * HOLE_RADIUS_PERCENT;

        // With no data set, this stub still draws the centre text over an empty area, whereas
        // MPAndroidChart draws its no-data message in place of the whole chart.
        if (data != null)
            drawSlices(canvas, cx, cy, radius * phaseY, holeRadius);
        drawCenterText(canvas, cx, cy, holeRadius);
    }

    private void drawSlices(Canvas canvas, float cx, float cy, float radius, float holeRadius) {
        List<PieEntry> entries = data.getEntries();
        float total = 0f;
        for (PieEntry entry : entries)
            total += Math.abs(entry.getValue());
        if (total <= 0f || radius <= holeRadius)
            return;

        outerRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        innerRect.set(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);
        // the slice space is a gap of that many dp at the outer edge
        float gapAngle = (float) Math.toDegrees(dp(data.getSliceSpace()) / radius);
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(dp(data.getValueTextSize()));

        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f * phaseX;
            if (sweep <= 0f)
                continue;
            float drawnSweep = sweep >= 360f ? 360f : Math.max(sweep - gapAngle, 0f);
            float start = angle + (sweep - drawnSweep) / 2f;
            if (drawnSweep > 0f) {
                slicePath.reset();
                if (drawnSweep >= 360f) {
                    slicePath.addCircle(cx, cy, radius, Path.Direction.CW);
                    slicePath.addCircle(cx, cy, holeRadius, Path.Direction.CCW);
                } else {
                    slicePath.arcTo(outerRect, start, drawnSweep);
                    slicePath.arcTo(innerRect, start + drawnSweep, -drawnSweep);
                    slicePath.close();
                }
                slicePaint.setColor(data.getColor(i));
                canvas.drawPath(slicePath, slicePaint);
            }

            double middle = Math.toRadians(angle + sweep / 2f);
            float labelRadius = (radius + holeRadius) / 2f;
            float x = cx + (float) (labelRadius * Math.cos(middle));
            float y = cy + (float) (labelRadius * Math.sin(middle));
            float lineHeight = valuePaint.getFontSpacing();
            canvas.drawText(data.getFormattedValue(entry.getValue()), x, y + lineHeight / 3f, valuePaint);
            if (drawEntryLabels && entry.getLabel() != null)
                canvas.drawText(entry.getLabel(), x, y + lineHeight / 3f + lineHeight, valuePaint);

            angle += sweep;
        }
    }

    private void drawCenterText(Canvas canvas, float cx, float cy, float holeRadius) {
        if (centerText.length() == 0)
            return;
        int textWidth = (int) (holeRadius * 2f * 0.9f);
        if (textWidth <= 0)
            return;
        StaticLayout layout = new StaticLayout(centerText, centerTextPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
