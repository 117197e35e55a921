/*
 * One click handler class serves two kinds of view, chosen by type: it either dials a contact
 * number from the about screen or closes a dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.AboutActivity;

/**
 * Type 0: dials the first contact number from the about screen. Type 1: dismisses a dialog.
 */
public final class AboutDialClickListener implements View.OnClickListener {
    /**
     * The target is cast by type, to an AboutActivity for type 0 and to a Dialog otherwise, so a
     * mismatched pair fails with ClassCastException on click.
     */
    public final Object target;
    public final int type;

    public AboutDialClickListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        // Every type other than 0 takes the dismiss branch; type 2, for example, also dismisses.
        if (type == 0) {
            AboutActivity activity = (AboutActivity) target;
            activity.startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + activity.getString(R.string.contact_phone_1))));
        } else {
            ((Dialog) target).dismiss();
        }
    }
}
