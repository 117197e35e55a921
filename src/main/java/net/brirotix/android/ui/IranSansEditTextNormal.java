/*
 * An AppCompatEditText that applies fonts/sans_normal.ttf from assets when it is built. The
 * one-argument constructor delegates with null attributes, and passing editTextStyle keeps the
 * standard input styling.
 */
package net.brirotix.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input in the app's font.
 */
public class IranSansEditTextNormal extends AppCompatEditText {

    public IranSansEditTextNormal(Context context) {
        this(context, null);
    }

    public IranSansEditTextNormal(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sans_normal.ttf"));
    }
}
