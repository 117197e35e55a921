/*
 * Opens the login or sign-up screen from its two buttons, and keeps itself in the static current
 * field while it is alive.
 */
package net.brirotix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.core.SessionActivity;

import net.brirotix.android.R;

/**
 * Shown when nobody is logged in: log in with a registered phone, or sign up.
 */
public class LoginOptionActivity extends SessionActivity implements View.OnClickListener {

    /**
     * The open login options, closed once the user is in; null when none is open.
     */
    public static LoginOptionActivity current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_option);
        current = this;
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnSignup).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Clears current only if no newer options screen has taken its place.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the login button opens sign-up.
        startActivity(new Intent(this, v.getId() == R.id.btnLogin ? LoginActivity.class : SignupActivity.class));
    }
}
