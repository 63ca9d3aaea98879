package com.dalnetra.module_base.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A wheel of items, scrolled to choose one (the platform's NumberPicker showing each item's
 * text). The items come from setData or from the layout's android:entries array; the listener
 * hears of each choice the user scrolls to, not of setSelectedItemPosition.
 */
public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            setData(Arrays.asList(entries));
        }
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener != null) {
                listener.onItemSelected(this, getSelectData(), newVal);
            }
        });
    }

    /** Shows the items; the chosen position stays, or goes to the last item if the list is shorter. */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        String[] labels = new String[Math.max(1, this.data.size())];
        Arrays.fill(labels, "");
        for (int i = 0; i < this.data.size(); i++) {
            labels[i] = String.valueOf(this.data.get(i));
        }
        setDisplayedValues(null);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    /** The wheel turns to the position at once, animated or not. */
    public void setSelectedItemPosition(int position, boolean animated) {
        setValue(position);
    }

    /** The chosen item, or null when the wheel is empty. */
    public Object getSelectData() {
        return data.isEmpty() ? null : data.get(getValue());
    }
}
