/*
 * Takes a phone number, checks its length and sends a login request; LoginResponseCallback
 * receives this activity and the number to handle the reply. A non-cancelable loading dialog is
 * shown while the request runs, and the static current field lets other code reach the visible
 * login screen.
 */
package net.brirotix.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sinarostami.toolbar.Toolbar;

import java.util.Objects;

import api.ApiService;
import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.SessionActivity;
import app.listeners.LoginResponseCallback;
import dialogs.LoadingDialog;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;

/**
 * Log in by phone: the server sends a code to the phone, which the verification screen checks.
 */
public class LoginActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    public IranSansEditTextNormal phoneField;
    public LoadingDialog loadingDialog;
    /**
     * Set in onResume and cleared in onDestroy, like SignupActivity.current.
     */
    public static LoginActivity current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loadingDialog = new LoadingDialog();
        // Keeps the user from dismissing the dialog while the request is in flight.
        loadingDialog.setCancelable(false);
        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
        phoneField = findViewById(R.id.edPhone);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // requireNonNull throws if the field has no text object; spaces at either end are dropped
        // before the length checks.
        String phone = Objects.requireNonNull(phoneField.getText()).toString().trim();
        // The same checks as the sign-up form's phone field.
        if (phone.length() == 0) {
            AppUtils.showInfoToast(this, getString(R.string.enter_your_phone_number));
        } else if (phone.length() < 11) {
            AppUtils.showInfoToast(this, getString(R.string.please_enter_full_phone_number));
        } else {
            // Any entry of 11 or more characters reaches here; nothing checks for digits or an
            // upper length.
            loadingDialog.show(getSupportFragmentManager(), "");
            ApiFactory.createRetrofit().create(ApiService.class).login(phone)
                    .enqueue(new LoginResponseCallback(this, phone));
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    public void onDestroy() {
        current = null;
        super.onDestroy();
    }
}
