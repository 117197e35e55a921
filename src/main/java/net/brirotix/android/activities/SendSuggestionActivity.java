/*
 * Sends a feedback text from the user through ApiService.sendFeedback, together with the api_key
 * stored in the package's "_preferences" file. The send button checks the length first, then shows
 * a non-cancelable loading dialog and enqueues the request. Both onResponse and onFailure dismiss
 * that dialog before they show a toast or message. The screen closes only after a successful
 * response or when a toolbar menu item is tapped.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;

import dialogs.LoadingDialog;

import app.prefs.PreferenceHelper;


public class SendSuggestionActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener {

    public static final int DEFAULT_MODE = 0x00;

    public IranSansEditTextNormal descriptionEditText;

    public LoadingDialog loadingDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_suggestion);

        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        descriptionEditText = findViewById(R.id.edDescription);

        findViewById(R.id.btnSend).setOnClickListener(this);
    }

    @Override
    public final void onMenuItemClick(MenuItem menuItem) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Text shorter than 10 characters is refused before any request is made: 9 characters
        // shows the toast, 10 goes ahead. Whitespace counts toward the length.
        if (Objects.requireNonNull(descriptionEditText.getText()).toString().length() < 10) {
            AppUtils.showInfoToast(SendSuggestionActivity.this,
                    getString(R.string.please_enter_feedback_text));

            return;
        }

        // The dialog stays up until one of the two callbacks below dismisses it.
        loadingDialog.show(getSupportFragmentManager(), "");

        ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
        service.sendFeedback(
                PreferenceHelper.getString(getSharedPreferences(getPackageName() + "_preferences",
                        MODE_PRIVATE), "api_key", ""),
                descriptionEditText.getText().toString()).enqueue(new Callback<Object>() {

            @Override
            public final void onResponse(Call<Object> call, Response<Object> response) {
                loadingDialog.dismiss();

                // The branch below uses the status of the raw OkHttp response rather than the
                // parsed body.
                okhttp3.Response rawResponse = response.raw();

                // When the response is successful the screen closes after the success toast. A 403
                // passes response.errorBody() to showResponseMessage, and anything else shows the generic
                // network error.
                if (rawResponse.isSuccessful()) {
                    AppUtils.showInfoToast(SendSuggestionActivity.this,
                            getString(R.string.send_feedback_successful));

                    finish();
                } else if (rawResponse.code() == 403) {
                    AppUtils.showResponseMessage(SendSuggestionActivity.this,
                            response.errorBody());
                } else {
                    AppUtils.showInfoToast(SendSuggestionActivity.this,
                            getString(R.string.error_network_failure));
                }
            }

            @Override
            public final void onFailure(Call<Object> call, Throwable t) {
                loadingDialog.dismiss();
                AppUtils.showInfoToast(SendSuggestionActivity.this,
                        getString(R.string.error_network_failure));
            }

        });
    }

}
