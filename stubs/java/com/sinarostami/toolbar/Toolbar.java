package com.sinarostami.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import net.brirotix.android.R;

/**
 * Stand-in for the toolbar library (not served): a toolbar that inflates the menu named by its
 * app:toolbarMenu attribute and reports both its menu items and its navigation button (as the item
 * android.R.id.home) to one listener.
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    private OnMenuItemClickListener listener;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MenuToolbar);
        int menu = array.getResourceId(R.styleable.MenuToolbar_toolbarMenu, 0);
        array.recycle();
        if (menu != 0) {
            inflateMenu(menu);
        }
        final MenuItem home = new MenuBuilder(context).add(0, android.R.id.home, 0, "");
        super.setOnMenuItemClickListener(item -> {
            if (listener != null) {
                listener.onMenuItemClick(item);
            }
            return true;
        });
        setNavigationOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuItemClick(home);
            }
        });
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
