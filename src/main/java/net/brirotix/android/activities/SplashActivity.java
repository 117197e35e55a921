/*
 * Runs the launch screen: it loads the date-format setting, turns any notification extras into a
 * ready intent, fades in the logo and, four seconds later, hands off to BiometricRedirectTask. A
 * biometric prompt built by startBiometricAuth reports through SplashCallback into ResultHandler,
 * which either calls navigateNext or shows the fingerprint layout with a pulsing image.
 * navigateNext reads the stored login flag to choose the home screen, the prepared notification
 * intent or the login options screen, then closes the splash. The hasModelExtra and targetIntent
 * fields carry the notification target from onCreate to navigateNext.
 */
package net.brirotix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import app.core.SplashListener;
import app.core.SessionActivity;
import app.core.SplashCallback;
import app.listeners.BiometricRedirectTask;
import app.listeners.SplashAnimationListener;
import app.listeners.SplashDialogClickListener;
import config.AppSettings;
import tasks.EndActionRunnable;

import net.brirotix.android.R;

public class SplashActivity extends SessionActivity {
    //region Static Fields

    public static final int DEFAULT_CODE = 0;

    //endregion

    //region Fields

    public boolean hasModelExtra = false;
    /**
     * Built in onCreate only when the launch intent has a model extra and null otherwise;
     * navigateNext reads it only when hasModelExtra is true.
     */
    public Intent targetIntent;

    /**
     * Made visible by ResultHandler after a failed biometric result; its click listener is set in
     * onCreate.
     */
    public RelativeLayout fingerPrintLayout;
    public ImageView pulseImage;
    public Animation fadeInAnimation;
    public LinearLayout textLayout;

    //endregion

    //region Authentication & Navigation

    /**
     * The biometric result, told to the splash it belongs to.
     */
    public static class ResultHandler implements SplashListener {
        public final SplashActivity activity;

        public ResultHandler(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(final boolean success) {
            if (success) {
                activity.navigateNext();
            } else {
                // A failed result keeps the user on the splash, shows the fingerprint layout and
                // restarts the pulse instead of navigating.
                activity.fingerPrintLayout.setVisibility(View.VISIBLE);
                activity.animatePulse();
            }
        }
    }

    public final void startBiometricAuth() {
        final ResultHandler resultCallback = new ResultHandler(this);

        // With the main-thread executor, the prompt's callbacks run on the UI thread, where views
        // may be touched.
        Executor executor = ContextCompat.getMainExecutor(this);

        // ResultHandler is wrapped in SplashCallback, and the prompt calls back into that wrapper.
        final SplashCallback authenticationCallback = new SplashCallback(resultCallback);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, authenticationCallback);

        String title = getString(R.string.app_name);
        String subtitle = getString(R.string.cafe_aramesh);
        String description = getString(R.string.biometric_login_description);
        String cancel = getString(R.string.cancel);
        // BiometricPrompt requires negative button text when device credentials are not allowed,
        // so build() would throw without setNegativeButtonText.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .setNegativeButtonText(cancel)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * There are three outcomes: a true login flag with no notification extra goes to
     * HomeActivity.start, a true flag with a notification starts targetIntent, and a missing or
     * false flag opens LoginOptionActivity whatever the notification was.
     */
    public final void navigateNext() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().apply();
        if (sharedPreferences.getBoolean("login", false)) {
            if (!hasModelExtra) {
                HomeActivity.start(this);
            } else {
                startActivity(targetIntent);
            }
        } else {
            startActivity(new Intent(SplashActivity.this, LoginOptionActivity.class));
        }
        // Finishing in every branch keeps the splash off the back stack, so Back from the next
        // screen does not return here.
        finish();
    }

    //endregion

    //region Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().apply();

        // Stored in the static AppSettings field and false when the preference was never written.
        AppSettings.gregorianDate = sharedPreferences.getBoolean("gregorian_date", false);

        fingerPrintLayout = findViewById(R.id.layoutFingerPrint);
        pulseImage = findViewById(R.id.imgPulse);
        fingerPrintLayout.setOnClickListener(new SplashDialogClickListener(this, 0));

        // Opened from a notification: prepare the screen to show once the user is logged in
        if (getIntent() != null && getIntent().getStringExtra("model") != null){
            hasModelExtra = true;
            String model = getIntent().getStringExtra("model");
            String title = getIntent().getStringExtra("title");
            String slug = getIntent().getStringExtra("slug");

            // model is non-null here, so the switch cannot throw. For example, model meditation
            // with slug x yields a ViewMeditationActivity intent carrying only slug x, and the
            // title is dropped.
            switch (model){
                case "daily_planner":
                case "daily_meditation":
                    targetIntent = new Intent(this, HomeActivity.class);
                    targetIntent.putExtra("model" , model);
                    targetIntent.putExtra("title" , title);
                    targetIntent.putExtra("slug" , slug);
                    break;
                case "meditation" :
                    targetIntent = new Intent(this, ViewMeditationActivity.class);
                    targetIntent.putExtra("slug" , slug);
                    break;
                case "motivational":
                case "challenge":
                    targetIntent = new Intent(this , WebBrowserActivity.class);
                    targetIntent.putExtra("title" , title);
                    // The article address is built from the slug, with the stored api_key as its
                    // api_token query parameter; an unset key gives an empty token.
                    targetIntent.putExtra("url" , "https://www.service.example/api/v1/article/" + slug + "?api_token=" + sharedPreferences.getString("api_key" , ""));
                    break;
                default:
                    // The default branch relies on a url extra; a null one fails isServiceUrl and
                    // is passed on unchanged.
                    String url = getIntent().getStringExtra("url");
                    targetIntent = new Intent(this , WebBrowserActivity.class);
                    targetIntent.putExtra("title" , title);
                    if (isServiceUrl(url)) {
                        // The token is joined with & when the url already contains ? and with ?
                        // otherwise, so a url ending in ?id=5 gets &api_token=<key>, while one
                        // with no query gets ?api_token=<key>.
                        targetIntent.putExtra("url" ,url + (url.contains("?") ? "&" : "?") + "api_token=" + sharedPreferences.getString("api_key" , ""));
                    } else {
                        targetIntent.putExtra("url" ,url);
                    }
                    break;
            }
        }

        ImageView logo = findViewById(R.id.imgLogo);
        textLayout = findViewById(R.id.textLayout);

        final Animation logoAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
        fadeInAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in);
        // fillAfter keeps the view at the animation's end state after it finishes; this instance
        // is held in a field, apart from the logo's own animation.
        fadeInAnimation.setFillAfter(true);
        logo.startAnimation(logoAnimation);
        // The listener is attached right after startAnimation, but the animation only begins on
        // the next drawn frame, so it still receives the start and end callbacks.
        logoAnimation.setAnimationListener(new SplashAnimationListener(SplashActivity.this));

        // After 4000 ms on the main looper, BiometricRedirectTask runs with this activity,
        // whenever the logo animation happens to end.
        new Handler(getMainLooper()).postDelayed(new BiometricRedirectTask(this), 4000);
    }

    /**
     * Only https addresses on the service host, compared without regard to case, get the token;
     * null input and other schemes such as http return false. A relative string has a null scheme,
     * which equalsIgnoreCase treats as no match.
     */
    private static boolean isServiceUrl(final String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "www.service.example".equalsIgnoreCase(uri.getHost());
    }

    //endregion

    //region Animation

    public final void animatePulse() {
        // Scale and alpha are reset first, so each call restarts the pulse from a small opaque
        // image even if a previous run left it enlarged and transparent.
        pulseImage.setScaleX(0.1f);
        pulseImage.setScaleY(0.1f);
        pulseImage.setAlpha(1f);

        // Over 1000 ms the image grows twentyfold, from 0.1 to 2, while fading out. The animator
        // starts on its own, and EndActionRunnable runs once it completes.
        pulseImage.animate()
                .scaleX(2f)
                .scaleY(2f)
                .alpha(0f)
                .setDuration(1000)
                .withEndAction(new EndActionRunnable(this, 3));
    }

    //endregion

}
