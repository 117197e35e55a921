/*
 * Click handler on the about screen that opens the address stored in the instagram_link string.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.brirotix.android.R;
import net.brirotix.android.activities.AboutActivity;

/**
 * Opens the Instagram page.
 */
public final class InstagramLinkClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public InstagramLinkClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // ACTION_VIEW lets the system choose the app that handles the parsed address.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.instagram_link))));
    }
}
