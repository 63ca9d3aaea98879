/*
 * Adds no behaviour to AppCompatTextView; both constructors pass straight through, so XML
 * attributes apply as for that view.
 */
package com.dalnetra.module_base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the chat rows.
 */
public class AlignTextView extends AppCompatTextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
