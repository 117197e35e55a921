/*
 * Confirms the date chosen with three number pickers in a dialog. On click it writes the date as
 * year/month/day text into the profile's birthday input and closes the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.activities.ProfileActivity;
import net.brirotix.numberpicker.NumberPicker;

public final class ProfileDateConfirmListener implements View.OnClickListener {

    public final ProfileActivity activity;

    public final NumberPicker yearPicker;

    public final NumberPicker monthPicker;

    public final NumberPicker dayPicker;

    public final Dialog dialog;

    public ProfileDateConfirmListener(ProfileActivity activity, NumberPicker yearPicker, NumberPicker monthPicker, NumberPicker dayPicker, Dialog dialog) {

        this.activity = activity;

        this.yearPicker = yearPicker;

        this.monthPicker = monthPicker;

        this.dayPicker = dayPicker;

        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        String year = "" + yearPicker.getValue();

        // Month and day are padded to two digits
        String month = (monthPicker.getValue() > 9 ? "" : "0") + monthPicker.getValue();
        String day = (dayPicker.getValue() > 9 ? "" : "0") + dayPicker.getValue();

        // For year 1400, month 3 and day 12 the input reads "1400/03/12". This layout matches the
        // fixed offsets at which ProfileUpdateCallback cuts its birthday string.
        activity.birthdayInput.setText(year + "/" + month + "/" + day);

        dialog.dismiss();
    }
}
