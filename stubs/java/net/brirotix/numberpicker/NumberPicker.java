package net.brirotix.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.brirotix.android.R;

/**
 * Stand-in for the number picker library (not served): the platform NumberPicker whose numbers
 * can take a typeface, and whose range can be given in XML (app:pickerMin, app:pickerMax).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RangeNumberPicker);
        setMinValue(array.getInt(R.styleable.RangeNumberPicker_pickerMin, 0));
        setMaxValue(array.getInt(R.styleable.RangeNumberPicker_pickerMax, 0));
        array.recycle();
    }

    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
