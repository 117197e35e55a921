/*
 * An AppCompatTextView that loads fonts/sans_normal.ttf from assets and sets it on every
 * construction path, because the context-only constructor delegates to the attribute one with null
 * attributes.
 */
package net.brirotix.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's font (sans_normal).
 */
public class IranSansTextViewLight extends AppCompatTextView {

    public IranSansTextViewLight(Context context) {
        this(context, null);
    }

    public IranSansTextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sans_normal.ttf"));
    }
}
