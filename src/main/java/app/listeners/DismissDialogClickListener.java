/*
 * Closes the dialog given at construction when any view it is attached to is clicked. The clicked
 * view is ignored.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.activities.BuyFromBazaarActivity;

public final class DismissDialogClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String publicKey = BuyFromBazaarActivity.publicKey;
        dialog.dismiss();
    }
}
