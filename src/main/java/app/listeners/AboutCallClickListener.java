/*
 * Click handler on the about screen that opens the phone dialer with the second contact number
 * filled in, without placing the call.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.AboutActivity;

/**
 * " + activity.getString(R.string.contact_phone_2):Dials the second contact number.
 */
public final class AboutCallClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutCallClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // ACTION_DIAL needs no call permission; the number is a string resource with "tel:" in
        // front of it.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.contact_phone_2))));
    }
}
