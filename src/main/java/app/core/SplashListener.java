/*
 * Callback interface through which the splash's biometric check reports its outcome.
 */
package app.core;

/**
 * Told whether the biometric prompt of the splash succeeded.
 */
public interface SplashListener {
    void onResult(boolean success);
}
