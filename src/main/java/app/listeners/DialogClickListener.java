/*
 * One click listener class serves several buttons: type picks the action and target holds what
 * that action needs. Types 0, 1 and 2 cast target to a Dialog and dismiss it. Any other type casts
 * target to an AboutActivity and opens the website_link string with an ACTION_VIEW intent.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.AboutActivity;

public final class DialogClickListener implements View.OnClickListener {

    public final Object target;
    public final int type;


    public DialogClickListener(Object target,
                               int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                Dialog dialog = (Dialog) target;
                dialog.dismiss();

                break;
            }

            case 1: {
                Dialog dialog = (Dialog) target;
                dialog.dismiss();

                break;
            }

            case 2:
                ((Dialog) target).dismiss();

                break;
            // A target of the wrong class for its type fails here with ClassCastException.
            default: {
                AboutActivity activity = (AboutActivity) target;
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.website_link))));
                break;
            }
        }

    }
}
