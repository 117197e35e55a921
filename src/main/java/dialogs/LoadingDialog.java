/*
 * DialogFragment that shows the dialog_loading layout and overrides dismiss so that request
 * callbacks can close it at any time.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import net.brirotix.android.R;

/**
 * A spinner shown while a request runs; the callback of the request dismisses it.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    /**
     * A request may answer after its screen was left or before the dialog was attached, so
     * dismissing never throws for a lost state.
     */
    @Override
    public void dismiss() {
        // getFragmentManager returns null when the fragment is not attached, for example when it
        // was never shown or has already been removed; the call then does nothing.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
