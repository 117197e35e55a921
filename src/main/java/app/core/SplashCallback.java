package app.core;

import android.support.v4.media.BaseCallback;
import android.view.View;

import net.brirotix.android.activities.SplashActivity;

/**
 * Every callback casts the listener to SplashActivity.ResultHandler; any other SplashListener
 * throws ClassCastException.
 */
public final class SplashCallback extends BaseCallback {
    public final SplashListener listener;

    @Override
    public final void onSplashShown() {
        SplashActivity.ResultHandler handler = (SplashActivity.ResultHandler) this.listener;
        // The progress view is made visible before proceed() runs.
        handler.this$0.progressView.setVisibility(View.VISIBLE);
        handler.this$0.proceed();
    }

    public SplashCallback(SplashListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onPermissionDenied() {
        // Denied and granted share onResult and differ only by the flag.
        SplashActivity.ResultHandler handler = (SplashActivity.ResultHandler) this.listener;
        handler.onResult(false);
    }

    @Override
    public final void onPermissionGranted() {
        SplashActivity.ResultHandler handler = (SplashActivity.ResultHandler) this.listener;
        handler.onResult(true);
    }
}
