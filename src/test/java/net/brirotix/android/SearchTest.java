/*
 * Tests SearchActivity in each of its modes against the backend that SignedInTest provides. Modes
 * 0, 1 and 3 search typed text. Modes 2 and 4 open a Persian date picker at launch and search the
 * chosen date. searchFor types the text, taps search and waits until either results arrive or the
 * failed-connection layout shows.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static support.AppHost.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import calendar.PersianCalendar;
import java.util.Locale;
import net.brirotix.android.activities.SearchActivity;
import net.brirotix.numberpicker.NumberPicker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends SignedInTest {

    /**
     * The mode extra selects what is searched; the numbers are the activity's own mode codes.
     */
    private static SearchActivity open(int mode) {
        return launch(SearchActivity.class, new Intent(context(), SearchActivity.class).putExtra("mode", mode));
    }

    private static int searchFor(SearchActivity search, String text) {
        type(search.searchEditText, text);
        click(search.findViewById(R.id.imgSearch));
        waitUntil(() -> search.recyclerView.getAdapter() != null || search.failedConnectionLayout.getVisibility() == View.VISIBLE);
        // A result of -1 means no adapter was ever set, which here only happens when the wait
        // ended on the failure layout.
        return search.recyclerView.getAdapter() == null ? -1 : search.recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void theTextModesFindTheirMatches() {
        assertEquals(1, searchFor(open(0), "عادت"));
        assertEquals(1, searchFor(open(1), "ورزش"));
        assertEquals(1, searchFor(open(3), "تنفس"));
    }

    @Test
    public void theDateModesSearchThePickedPersianDate() throws Exception {
        // One planner and one vision board are created first, so each date mode has exactly one
        // match for today.
        api().createPlanner("[\"a\"]", "[]", "[]", "[]", "[]", "[]", "", "1", "demo-token-1").execute();
        api().createVisionBoard("سفر", "سفر", "", "demo-token-1").execute();
        PersianCalendar today = new PersianCalendar();
        for (int mode : new int[]{2, 4}) {
            SearchActivity search = open(mode);
            Dialog picker = ShadowDialog.getLatestDialog();
            NumberPicker year = picker.findViewById(R.id.npYear);
            // The year wheel runs from 1300 up to the current Persian year, and the day wheel
            // starts on today.
            assertEquals(1300, year.getMinValue());
            assertEquals(today.year, year.getMaxValue());
            assertEquals(today.day, ((NumberPicker) picker.findViewById(R.id.npDay)).getValue());
            click(picker.findViewById(R.id.btnConfirm));
            // Confirming without changes fills the field with today's date as year/month/day, with
            // month and day zero-padded; Locale.US keeps the digits ASCII. Month 3, day 7 gives
            // 03/07.
            assertEquals(String.format(Locale.US, "%d/%02d/%02d", today.year, today.month, today.day), search.searchEditText.getText().toString());
            waitUntil(() -> search.recyclerView.getAdapter() != null);
            assertEquals(1, search.recyclerView.getAdapter().getItemCount());
        }
    }

    @Test
    public void anEmptyQueryIsRefused() {
        SearchActivity text = open(0);
        click(text.findViewById(R.id.imgSearch));
        assertEquals(text.getString(R.string.please_enter_text), lastToast());

        SearchActivity date = open(2);
        Dialog first = ShadowDialog.getLatestDialog();
        // With the picker dismissed and no date entered, tapping search must show a new picker
        // instead of searching.
        first.dismiss();
        click(date.findViewById(R.id.imgSearch));
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noMatchSaysSo() {
        SearchActivity search = open(0);
        assertEquals(0, searchFor(search, "هیچ"));
        assertEquals(search.getString(R.string.search_has_no_result), lastToast());
    }

    @Test
    public void aFailureShowsRetryWhichSearchesAgain() throws Exception {
        // Closing the backend makes the first search fail. A new Backend is started before Retry
        // is tapped, and Retry must rerun the same query.
        backend.close();
        SearchActivity search = open(1);
        assertEquals(-1, searchFor(search, "ورزش"));
        try (AppHost.Backend again = new AppHost.Backend()) {
            click(search.findViewById(R.id.btnRetry));
            waitUntil(() -> search.recyclerView.getAdapter() != null);
            assertEquals(1, search.recyclerView.getAdapter().getItemCount());
        }
    }
}
