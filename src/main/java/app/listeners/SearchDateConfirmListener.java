/*
 * Sets a search date from three number pickers in a dialog. On click it writes the date as
 * year/month/day text into the search box, starts a search and closes the dialog. Month and day
 * get a leading zero below 10, so year 1400, month 3, day 12 becomes "1400/03/12".
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import net.brirotix.android.activities.SearchActivity;
import net.brirotix.numberpicker.NumberPicker;

public final class SearchDateConfirmListener implements View.OnClickListener {

    public final SearchActivity activity;

    public final NumberPicker yearPicker;

    public final NumberPicker monthPicker;

    public final NumberPicker dayPicker;

    public final Dialog dialog;

    public SearchDateConfirmListener(SearchActivity activity, NumberPicker yearPicker, NumberPicker monthPicker, NumberPicker dayPicker, Dialog dialog) {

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

        activity.searchEditText.setText(year + "/" + month + "/" + day);

        // search is called after setText, so the box already holds the picked date when the search
        // starts.
        activity.search();

        dialog.dismiss();
    }
}
