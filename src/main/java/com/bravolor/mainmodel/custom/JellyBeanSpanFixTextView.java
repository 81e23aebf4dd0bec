package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that retries setText when the framework throws IndexOutOfBoundsException for styled
 * text.
 */
public class JellyBeanSpanFixTextView extends AppCompatTextView {
    public JellyBeanSpanFixTextView(Context context) {
        super(context);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (IndexOutOfBoundsException e) {
            // Only a SpannableString with a StyleSpan is retried. For any other text the exception
            // is swallowed and the new text is not set.
            if (text instanceof SpannableString) {
                SpannableStringBuilder ssb = new SpannableStringBuilder((SpannableString) text);
                MetricAffectingSpan spans[] = ((SpannableString) text).getSpans(0, ((SpannableString) text).length(), StyleSpan.class);
                // Each retry drops the first StyleSpan, so the retries end once none is left.
                if (spans.length > 0) {
                    ssb.removeSpan(spans[0]);
                    text = SpannableString.valueOf(ssb);
                    // This calls the override again, so a retry that fails is caught the same way.
                    setText(text, type);
                }
            }
        }
    }
}
