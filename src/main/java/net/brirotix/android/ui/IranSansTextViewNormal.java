/*
 * An AppCompatTextView whose constructors both end in loading fonts/sans_normal.ttf from assets,
 * creating a new Typeface for each instance.
 */
package net.brirotix.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's font (sans_normal).
 */
public class IranSansTextViewNormal extends AppCompatTextView {

    public IranSansTextViewNormal(Context context) {
        this(context, null);
    }

    public IranSansTextViewNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sans_normal.ttf"));
    }
}
