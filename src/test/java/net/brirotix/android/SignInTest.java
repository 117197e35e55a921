/*
 * Tests the sign-in paths: splash routing, phone login with a verification code, signup form
 * checks, biometric unlock, and notification deep links after the splash. Each test starts a fresh
 * process and its own AppHost.Backend, closed afterwards; its codes map exposes the code issued
 * for each phone number. afterSplash launches SplashActivity, advances virtual time so the
 * splash's delayed routing runs, and then follows to whatever activity it started.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.AppHost.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.core.SplashCallback;
import net.brirotix.android.activities.HomeActivity;
import net.brirotix.android.activities.LoginActivity;
import net.brirotix.android.activities.LoginOptionActivity;
import net.brirotix.android.activities.SignupActivity;
import net.brirotix.android.activities.SplashActivity;
import net.brirotix.android.activities.VerificationActivity;
import net.brirotix.android.activities.ViewMeditationActivity;
import net.brirotix.android.activities.WebBrowserActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A fake backend per test, closed in tearDown, so no test sees another test's issued codes or
     * users.
     */
    private AppHost.Backend backend;

    @Before
    public void setUp() throws Exception {
        startProcess();
        backend = new AppHost.Backend();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private Activity afterSplash(Intent intent) {
        SplashActivity splash = launch(SplashActivity.class, intent);
        // 4000 ms of virtual time lets the splash's delayed start run before follow reads the
        // started activity.
        advance(4000);
        return follow(splash);
    }

    @Test
    public void freshInstallShowsTheLoginOptions() {
        Activity options = afterSplash(new Intent(context(), SplashActivity.class));
        assertTrue(options instanceof LoginOptionActivity);
        click(options.findViewById(R.id.btnLogin));
        assertEquals(LoginActivity.class.getName(), nextStarted(options).getComponent().getClassName());
    }

    /**
     * Clicks the form's button and launches the VerificationActivity it started. It waits rather
     * than reading at once, because the start follows the code request to the backend.
     */
    private VerificationActivity codeScreenFor(Activity form, View button) {
        click(button);
        return launch(VerificationActivity.class, waitForStarted(form));
    }

    @Test
    public void logInByPhoneWithTheRightCodeStoresTheProfileAndLeadsHome() {
        LoginActivity login = launch(LoginActivity.class);
        type(login.findViewById(R.id.edPhone), "09120000001");
        VerificationActivity verification = codeScreenFor(login, login.findViewById(R.id.btnLogin));
        assertEquals("09120000001", verification.phoneNumber);

        // Types the code the backend issued for this phone. Login counts as done once the login
        // flag is stored, and by then the name, the Gregorian birthday and a non-empty api key
        // must be saved.
        type(verification.findViewById(R.id.edCode), backend.codes.get("09120000001"));
        click(verification.findViewById(R.id.btnVerify));
        waitUntil(() -> preferences().getBoolean("login", false));
        assertEquals("سارا رضایی", preferences().getString("name", ""));
        assertEquals("1991/08/03", preferences().getString("gre_birthday", ""));
        assertFalse(preferences().getString("api_key", "").isEmpty());

        // The welcome dialog greets the user by the stored name. Its continue button starts
        // HomeActivity and finishes both the verification and login screens.
        Dialog welcome = lastDialog();
        assertTrue(texts(welcome.getWindow().getDecorView()).contains("سارا رضایی عزیز، خوش آمدید"));
        click(welcome.findViewById(R.id.btnContinue));
        assertEquals(HomeActivity.class.getName(), nextStarted(verification).getComponent().getClassName());
        assertTrue(verification.isFinishing() && login.isFinishing());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        LoginActivity login = launch(LoginActivity.class);
        type(login.findViewById(R.id.edPhone), "09120000002");
        VerificationActivity verification = codeScreenFor(login, login.findViewById(R.id.btnLogin));
        // Picks a code sure to differ from the issued one: 1111 when the real code is 0000,
        // otherwise 0000.
        String wrong = backend.codes.get("09120000002").equals("0000") ? "1111" : "0000";
        type(verification.findViewById(R.id.edCode), wrong);
        click(verification.findViewById(R.id.btnVerify));
        // The server's rejection text must appear as a toast, and the login flag must stay false.
        waitUntil(() -> "کد وارد شده صحیح نیست".equals(lastToast()));
        assertFalse(preferences().getBoolean("login", false));
    }

    @Test
    public void signUpChecksItsFormThenAsksForTheCode() {
        SignupActivity signup = launch(SignupActivity.class);
        // Each row holds a name, a phone and the expected toast. The rows run in order on the same
        // form, each fixing one more field, so the last row fails only on the unchecked terms box.
        // For example, a two-letter name is refused as incomplete and a seven-digit phone as
        // short.
        String[][] cases = {
                {"", "09121111111", "لطفا نام خود را وارد کنید"},
                {"Al", "09121111111", "لطفا نام کامل خود را وارد کنید"},
                {"Alireza", "", "لطفا شماره موبایل خود را وارد کنید"},
                {"Alireza", "0912111", "لطفا شماره موبایل را کامل وارد کنید"},
                {"Alireza", "09121111111", "باید قوانین و مقررات را بپذیرید"}};
        for (String[] c : cases) {
            type(signup.findViewById(R.id.edName), c[0]);
            type(signup.findViewById(R.id.edPhone), c[1]);
            click(signup.findViewById(R.id.btnSignup));
            assertEquals(c[2], lastToast());
        }
        // No failed validation may start another screen.
        assertNull(nextStarted(signup));
        click(signup.findViewById(R.id.lawCheckBox));
        VerificationActivity verification = codeScreenFor(signup, signup.findViewById(R.id.btnSignup));
        assertEquals("09121111111", verification.phoneNumber);
        assertTrue(backend.codes.containsKey("09121111111"));
    }

    @Test
    public void biometricSuccessGoesOnAndFailureShowsTheFingerprintRetry() {
        store("biometric_enabled", true);
        SplashActivity splash = launch(SplashActivity.class);
        // Wraps the splash's ResultHandler in a SplashCallback by hand so that failure and success
        // can be delivered directly. Failure shows the fingerprint retry layout; success goes on
        // to the login options, since nobody is signed in.
        SplashCallback callback = new SplashCallback(new SplashActivity.ResultHandler(splash));
        callback.onAuthenticationFailed();
        assertEquals(View.VISIBLE, splash.fingerPrintLayout.getVisibility());
        callback.onAuthenticationSucceeded(null);
        assertEquals(LoginOptionActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aNotificationsModelOpensItsScreenAfterSignIn() {
        signedIn("demo-token-1");
        // Model and slug extras on the splash intent send a signed-in user straight to that
        // meditation. The other model opens its url in WebBrowserActivity with the api token
        // appended.
        Intent meditation = new Intent(context(), SplashActivity.class).putExtra("model", "meditation").putExtra("slug", "meditation-2");
        Activity opened = afterSplash(meditation);
        assertTrue(opened instanceof ViewMeditationActivity);
        assertEquals("meditation-2", opened.getIntent().getStringExtra("slug"));

        Intent other = new Intent(context(), SplashActivity.class).putExtra("model", "other")
                .putExtra("title", "t").putExtra("url", "https://www.service.example/page");
        Activity page = afterSplash(other);
        assertTrue(page instanceof WebBrowserActivity);
        assertEquals("https://www.service.example/page?api_token=demo-token-1", page.getIntent().getStringExtra("url"));
    }
}
