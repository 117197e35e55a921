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

import ka.b_2;
import ka.d_2;
import ka.y;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;

import ui.LoadingDialog;

import utils.PreferenceHelper;

import app.playback.b0_2;

/**
 * Feedback form that sends the description text with the stored api key and reports the outcome in
 * a toast.
 */
public class SendSuggestionActivity extends SessionActivity implements Toolbar.e_2,
        View.OnClickListener {

    public static final int DEFAULT_MODE = 0x00;

    public IranSansEditTextNormal descriptionEditText;

    public LoadingDialog loadingDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_suggestion);

        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelableDialog(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        descriptionEditText = findViewById(R.id.edDescription);

        findViewById(R.id.btnSend).setOnClickListener(this);
    }

    @Override
    public final void onMenuItemClick(MenuItem menuItem) {
        // Any toolbar menu item closes the screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        // At least 10 characters are required. With 9 or fewer only a hint is shown and nothing is
        // sent.
        if (Objects.requireNonNull(descriptionEditText.getText()).toString().length() < 10) {
            AppUtils.showInfoToast(SendSuggestionActivity.this,
                    getString(R.string.please_enter_feedback_text));

            return;
        }

        // The dialog is not cancelable, so both callbacks dismiss it before anything else.
        loadingDialog.showDialog(getSupportFragmentManager(), "");

        ApiService service = ApiFactory.createRetrofit().getApiService();
        service.sendFeedback(
                PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences",
                        MODE_PRIVATE), "api_key", ""),
                descriptionEditText.getText().toString()).n(new d_2<Object>() {

            @Override
            public final void b(b_2<Object> call, y<Object> response) {
                loadingDialog.dismissDialog();

                b0_2 rawResponse = response.a;

                // When rawResponse.I is set the screen closes after the success toast. A w of 403
                // passes response.c to showResponseMessage, and anything else shows the generic
                // network error.
                if (rawResponse.I) {
                    AppUtils.showInfoToast(SendSuggestionActivity.this,
                            getString(R.string.send_feedback_successful));

                    finish();
                } else if (rawResponse.w == 403) {
                    AppUtils.showResponseMessage(SendSuggestionActivity.this,
                            response.c);
                } else {
                    AppUtils.showInfoToast(SendSuggestionActivity.this,
                            getString(R.string.error_network_failure));
                }
            }

            @Override
            public final void c(b_2<Object> call, Throwable t) {
                // A failed call shows the same network error as an unexpected response.
                loadingDialog.dismissDialog();
                AppUtils.showInfoToast(SendSuggestionActivity.this,
                        getString(R.string.error_network_failure));
            }

        });
    }

}
