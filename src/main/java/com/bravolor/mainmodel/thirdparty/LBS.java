package com.bravolor.mainmodel.thirdparty;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

/**
 * Line background span that draws a rounded badge of the given colour behind the characters
 * [start, end) of the text it is set on. The TextView's layout gives the horizontal bounds; the
 * badge is as tall as the half-size badge text around the baseline, with a little padding.
 */
public class LBS implements LineBackgroundSpan {

    private final TextView textView;
    private final int start;
    private final int end;
    private final int color;
    private final RectF rect = new RectF();

    public LBS(TextView textView, int start, int end, int color) {
        this.textView = textView;
        this.start = start;
        this.end = end;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int lineStart, int lineEnd, int lineNumber) {
        int from = Math.max(start, lineStart);
        int to = Math.min(end, lineEnd);
        if (from >= to) {
            return;
        }

        float x1;
        float x2;
        Layout layout = textView.getLayout();
        if (layout != null && layout.getText() != null && layout.getText().length() >= to) {
            x1 = layout.getPrimaryHorizontal(from);
            if (to == lineEnd && lineNumber < layout.getLineCount() - 1) {
                x2 = layout.getLineRight(lineNumber);
            } else {
                x2 = layout.getPrimaryHorizontal(to);
            }
        } else {
            x1 = left + paint.measureText(text, lineStart, from);
            x2 = x1 + paint.measureText(text, from, to) * 0.5f;
        }

        // The badge text is drawn at half size (RelativeSizeSpan 0.5), so the badge spans half of
        // the font's ascent and descent.
        float pad = paint.getTextSize() * 0.1f;
        rect.set(Math.min(x1, x2), baseline + paint.ascent() * 0.5f - pad,
                Math.max(x1, x2), baseline + paint.descent() * 0.5f + pad);
        if (rect.top < top) rect.top = top;
        if (rect.bottom > bottom) rect.bottom = bottom;

        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float radius = rect.height() / 4f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
