/*
 * An AppCompatTextView that loads fonts/sans_medium.ttf from assets in its attribute constructor,
 * which the context-only constructor reaches by passing null attributes.
 */
package net.brirotix.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's font (sans_medium).
 */
public class IranSansTextViewMedium extends AppCompatTextView {

    public IranSansTextViewMedium(Context context) {
        this(context, null);
    }

    public IranSansTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sans_medium.ttf"));
    }
}
