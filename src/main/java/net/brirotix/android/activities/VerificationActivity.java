/*
 * Collects a verification code for the number passed in the phone extra and submits it. onClick
 * checks the code length, shows a non-cancelable LoadingDialog and enqueues an authenticate call
 * whose result goes to VerificationCallback with this activity.
 */
package net.brirotix.android.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.sinarostami.toolbar.Toolbar;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.SessionActivity;

import api.ApiService;

import app.listeners.VerificationCallback;

import app.prefs.PreferenceHelper;

import dialogs.LoadingDialog;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;

import retrofit2.Call;

public class VerificationActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    //region Static Fields

    public static final int DEFAULT_CODE = 0;

    //endregion

    //region Fields

    public IranSansEditTextNormal codeEditText;
    /**
     * Made non-cancelable in onCreate, so Back or outside taps cannot dismiss it while a request
     * is pending; onClick is where it is shown.
     */
    public LoadingDialog progressDialog;
    public String phoneNumber = "";

    //endregion

    //region Methods

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        // Replaces the empty default with the phone extra, which is null when the extra is absent.
        this.phoneNumber = getIntent().getStringExtra("phone");
        this.progressDialog = new LoadingDialog();
        this.progressDialog.setCancelable(false);
        this.codeEditText = findViewById(R.id.edCode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        findViewById(R.id.btnVerify).setOnClickListener(this);
    }

    /**
     * Any toolbar menu item closes the screen; the item itself is not inspected.
     */
    @Override
    public final void onMenuItemClick(final MenuItem item) {
        finish();
    }

    @Override
    public void onClick(final View view) {
        // Exactly four characters are accepted; shorter or longer input only shows a toast, and no
        // request is sent.
        if (codeEditText.getText().toString().length() != 4) {
            AppUtils.showInfoToast(this, getString(R.string.please_enter_verification_code));
        } else {
            progressDialog.show(getSupportFragmentManager(), "");
            // Sends the phone number, the entered code and the stored fcm_token, or an empty
            // string when none was saved; enqueue runs the request off the main thread.
            Call authCall = ApiFactory.createRetrofit().create(ApiService.class).authenticate(phoneNumber,
                    codeEditText.getText().toString(),  PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE), "fcm_token", ""));
            authCall.enqueue(new VerificationCallback(this));
        }
    }

    //endregion

}
