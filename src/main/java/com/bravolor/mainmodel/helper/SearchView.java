/*
 * Text input widget that extends AppCompatEditText without adding behaviour; each of its three
 * constructors passes its arguments straight to the parent.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class SearchView extends AppCompatEditText {
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
