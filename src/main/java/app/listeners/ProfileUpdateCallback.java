/*
 * Handles the reply to a profile update. Both paths dismiss the loading dialog first. On success
 * it saves the name and email from the activity's inputs, the birthday given to the constructor
 * and a converted copy of that birthday into the app's private preferences file, then confirms
 * with a toast. A 403 shows the server's message from the error body, and any other status or a
 * failed call shows a network-failure toast.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppUtils;
import app.util.DateConverter;
import net.brirotix.android.R;
import net.brirotix.android.activities.ProfileActivity;

public final class ProfileUpdateCallback implements retrofit2.Callback<Object> {

    public final ProfileActivity activity;

    /**
     * The birthday sent with the request, either empty or in yyyy/mm/dd form; it is parsed at
     * fixed offsets below.
     */
    public final String birthday;

    public ProfileUpdateCallback(ProfileActivity activity, String birthday) {

        this.activity = activity;

        this.birthday = birthday;
    }

    @Override
    public final void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {

        activity.loadingDialog.dismiss();

        if (response.isSuccessful()) {

            SharedPreferences.Editor nameEditor = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            nameEditor.apply();
            // Name and email are read from the inputs when the reply arrives, not when the request
            // was sent.
            nameEditor.putString("name", activity.nameInput.getText().toString());
            nameEditor.apply();
            nameEditor.commit();

            SharedPreferences.Editor emailEditor = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            emailEditor.apply();
            emailEditor.putString("email", activity.emailInput.getText().toString());
            emailEditor.apply();
            emailEditor.commit();

            SharedPreferences.Editor birthdayEditor = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            birthdayEditor.apply();
            birthdayEditor.putString("birthday", birthday);
            birthdayEditor.apply();
            birthdayEditor.commit();

            SharedPreferences.Editor gregorianEditor = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            gregorianEditor.apply();

            // The birthday is stored as yyyy/mm/dd and converted field by field
            String gregorianBirthday;
            // An empty birthday stores an empty gre_birthday instead of being parsed.
            if (birthday.length() > 0) {

                // For "1400/03/12" the substrings are "1400", "03" and "12", so the arguments are
                // 1400, 3 and 12.
                int[] date = new DateConverter().toGregorian(Integer.parseInt(birthday.substring(0, 4)),
                        Integer.parseInt(birthday.substring(5, 7)), Integer.parseInt(birthday.substring(8)));

                // Month and day are zero-padded again, so a result of {1991, 6, 2} is stored as
                // "1991/06/02".
                gregorianBirthday = date[0] + "/"
                        + (date[1] > 9 ? String.valueOf(date[1]) : "0" + date[1]) + "/"
                        + (date[2] > 9 ? String.valueOf(date[2]) : "0" + date[2]);

            } else {

                gregorianBirthday = "";
            }

            gregorianEditor.putString("gre_birthday", gregorianBirthday);
            gregorianEditor.apply();
            gregorianEditor.commit();

            AppUtils.showInfoToast(activity, activity.getString(R.string.profile_updated));

        } else if (response.code() == 403) {

            AppUtils.showResponseMessage(activity, response.errorBody());

        } else {

            AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
        }
    }

    @Override
    public final void onFailure(retrofit2.Call<Object> call, Throwable t) {

        activity.loadingDialog.dismiss();

        AppUtils.showInfoToast(activity, activity.getString(R.string.error_network_failure));
    }
}
