/*
 * Collects a name, a phone number, an optional email and an optional promotion code, checks them
 * and the laws checkbox, and sends a registration request through an ApiService built by
 * ApiFactory with Retrofit. The reply goes to SignupResponseCallback, which is given this
 * activity. A blocking loading dialog is shown before the request is sent. Typing the phone field
 * to 11 characters moves focus to email. The static current field points at the live screen from
 * onResume until onDestroy.
 */
package net.brirotix.android.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.sinarostami.toolbar.Toolbar;

import java.util.Objects;

import app.core.ApiFactory;
import app.core.AppUtils;
import app.core.SessionActivity;
import app.listeners.SignupResponseCallback;

import api.ApiService;

import net.brirotix.android.R;
import net.brirotix.android.ui.IranSansEditTextNormal;

import dialogs.LoadingDialog;

public class SignupActivity extends SessionActivity implements Toolbar.OnMenuItemClickListener,
    View.OnClickListener, TextWatcher {


  public IranSansEditTextNormal nameField;
  public IranSansEditTextNormal phoneField;
  public IranSansEditTextNormal emailField;
  public IranSansEditTextNormal promotionCodeField;
  public AppCompatCheckBox lawsCheckBox;
  public LoadingDialog loadingDialog;
  /**
   * Set in onResume and cleared in onDestroy, so it still points at this screen while it is paused
   * and is null once it is destroyed.
   */
  public static SignupActivity current;


  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signup);
    loadingDialog = new LoadingDialog();
    // The loading dialog cannot be dismissed by the user while a request it covers is running.
    loadingDialog.setCancelable(false);
    ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
    nameField = findViewById(R.id.edName);
    phoneField = findViewById(R.id.edPhone);
    emailField = findViewById(R.id.edEmail);
    promotionCodeField = findViewById(R.id.edPromotionCode);
    lawsCheckBox = findViewById(R.id.lawCheckBox);
    CompoundButtonCompat.setButtonTintList(lawsCheckBox,
        ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorWhite)));
    // The activity watches the phone field so it can move focus once a full-length number has been
    // typed.
    phoneField.addTextChangedListener(this);
    findViewById(R.id.btnSignup).setOnClickListener(this);
    findViewById(R.id.txtLaws).setOnClickListener(this);

  }

  @Override
  public final void onDestroy() {
    // Clearing the static field first keeps it from pointing at a destroyed activity.
    current = null;
    super.onDestroy();
  }

  @Override
  public final void onMenuItemClick(final MenuItem item) {
    finish();
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.btnSignup:
        final int msgId;
        // The checks run in order and the first one that fails chooses the toast: empty name, name
        // under 3 characters, empty phone, phone under 11 characters after trimming, then laws not
        // accepted. For example, the name "Al" gives enter_your_full_name even if the phone is
        // empty.
        if (Objects.requireNonNull(nameField.getText()).toString().length() == 0) {
          msgId = R.string.enter_your_name;
        } else if (Objects.requireNonNull(nameField.getText()).toString().length() < 3) {
          msgId = R.string.enter_your_full_name;
        } else if (Objects.requireNonNull(phoneField.getText()).toString().trim().length() == 0) {
          msgId = R.string.enter_your_phone_number;
        } else if (Objects.requireNonNull(phoneField.getText()).toString().trim().length() < 11) {
          msgId = R.string.please_enter_full_phone_number;
        } else {

          // Only once every check passes and the laws box is ticked does the request go out. Email
          // and promotion code are sent as typed and may be empty.
          if (lawsCheckBox.isChecked()) {
            loadingDialog.show(getSupportFragmentManager(), "");
            final ApiService service = ApiFactory.createRetrofit().create(ApiService.class);
            service.register(phoneField.getText().toString(),
                nameField.getText().toString(),
                emailField.getText().toString(),
                promotionCodeField.getText().toString()).enqueue(new SignupResponseCallback(SignupActivity.this));
            // Returning skips the info toast below, which only reports a failed check.
            return;
          }
          msgId = R.string.you_should_accept_laws;
        }
        AppUtils.showInfoToast(SignupActivity.this, getString(msgId));
        break;

      // The laws text opens WebBrowserActivity on a fixed page, with the laws string as the title.
      case R.id.txtLaws:
        final String lawsUrl = "https://www.app.example/api/v1/mono/قوانین-و-مقررات";
        WebBrowserActivity.startWithRedirect(SignupActivity.this, getString(R.string.laws), lawsUrl,
            true);
        break;
      default:
        break;
    }
  }

  @Override
  public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    ;
  }

  @Override
  public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    ;
  }

  @Override
  public final void afterTextChanged(final Editable s) {

    // Exactly 11 characters, the minimum the signup check requires, moves focus to email. This
    // length is taken before trimming, unlike in that check.
    if (Objects.requireNonNull(phoneField.getText()).toString().length() == 11) {
      emailField.requestFocus();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    current = this;
  }
}
