/*
 * Completes sign-in after a verification request on VerificationActivity. On success it stores a
 * login flag and the returned user's fields in the app's default shared preferences. It then shows
 * a welcome dialog whose continue button is handled by VerificationFinishClickListener. On any
 * failure it only closes the progress dialog and shows an error, so the screen stays.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.Objects;

import api.AuthenticationResponse;
import app.core.AppUtils;
import app.prefs.PreferenceHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import net.brirotix.android.R;
import net.brirotix.android.activities.VerificationActivity;
import net.brirotix.android.ui.IranSansTextViewNormal;

public final class VerificationCallback implements Callback<AuthenticationResponse> {

    public final VerificationActivity activity;

    public VerificationCallback(VerificationActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onResponse(Call<AuthenticationResponse> call,
                           Response<AuthenticationResponse> response) {
        // The progress dialog is closed before branching, so it comes down whatever the outcome.
        activity.progressDialog.dismiss();
        if (response.isSuccessful()) {
            putBoolianPreference(activity,"login",true);
            // Each getter chain assumes a non-null body, data and user. A missing one throws
            // NullPointerException.
            String userName= response.body().getData().getUser().getName();
            String mobile= response.body().getData().getUser().getMobile();
            String api_key= response.body().getData().getUser().getApiKey();
            String email= response.body().getData().getUser().getEmail();
            String birthday= response.body().getData().getUser().getBirthday();
            String promotionCode=response.body().getData().getUser().getPromotionCode();
            String greBirthday=response.body().getData().getUser().getGreBirthday();
            putStringPreference(activity,"name",userName);
            putStringPreference(activity,"mobile",mobile);
            putStringPreference(activity,"api_key",api_key);
            putStringPreference(activity,"email",email);
            putStringPreference(activity,"birthday",birthday);
            putStringPreference(activity,"user_promotion_code",promotionCode);
            // The Gregorian birthday is stored only when present, with dashes turned to slashes,
            // so yyyy-MM-dd becomes yyyy/MM/dd. When it is absent, any earlier stored value is
            // left in place.
            if (greBirthday!= null){
                putStringPreference(activity,"gre_birthday",greBirthday.replace("-","/"));
            }

            Dialog dialog = new Dialog(activity);
            // The title feature must be requested before setContentView. The transparent
            // background keeps the window's default background from drawing behind popup_welcome.
            Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.popup_welcome);
            // Back presses and outside touches are both blocked, so the user leaves through the
            // continue button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            IranSansTextViewNormal txtTitle = dialog.findViewById(R.id.txtTitle);
            // The name is read back from the preferences just written. If it is missing, the
            // welcome text gets an empty string.
            txtTitle.setText(activity.getString(R.string.welcome_text, PreferenceHelper.getString(activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0), "name", "")));

            dialog.findViewById(R.id.btnContinue).setOnClickListener(new VerificationFinishClickListener(activity, dialog));

            dialog.show();

        } else {
            if (response.code() == 403) {
                AppUtils.showResponseMessage(activity, response.errorBody());
            } else {
                AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
            }
        }
    }

    @Override
    public final void onFailure(Call<AuthenticationResponse> call, Throwable throwable) {
        activity.progressDialog.dismiss();
        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }

    // Writes a boolean into the app's default shared preferences file.
    private static void putBoolianPreference(Context context, String key, boolean value) {
        // Writes to the file named after the package plus _preferences in mode 0, the same file
        // PreferenceHelper reads in these listeners.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putBoolean(key, value);
        editor.commit();
        editor.apply();
    }

    // Writes a string into the app's default shared preferences file.
    private static void putStringPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + "_preferences", 0).edit();
        editor.apply();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }
}
