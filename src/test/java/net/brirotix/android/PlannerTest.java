/*
 * Checks the planner feature end to end within Robolectric: the planner tab's paging, its failure
 * and offline states, the subscription gate on adding, and creating, viewing, editing and deleting
 * a planner. Planners are created and read back directly through the api() client with the
 * signed-in key, so the tests can seed data and check what the screens sent. Native graphics mode
 * makes text views measure their real height. The offline cases switch the connection with
 * setOnline and expect copies the app saved locally.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static support.AppHost.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.boards.PlannerScrollListener;
import app.boards.PlannerFragment;
import app.core.OfflineDatabase;
import calendar.PersianCalendar;
import config.AppSettings;
import java.util.List;
import java.util.Locale;
import models.PlannerItem;
import net.brirotix.android.activities.AddPlannerActivity;
import net.brirotix.android.activities.HomeActivity;
import net.brirotix.android.activities.ViewPlannerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlannerTest extends SignedInTest {

    /**
     * Creates a planner with one daily-thanks entry and empty arrays for the other sections, each
     * sent as a JSON array string. The slug is read from data.planner.slug in the response.
     */
    private static String createPlanner(String thanks) throws Exception {
        String body = api().createPlanner("[\"" + thanks + "\"]", "[]", "[]", "[]", "[]", "[]", "", "2", "demo-token-1").execute().body();
        return new org.json.JSONObject(body).getJSONObject("data").getJSONObject("planner").getString("slug");
    }

    /**
     * Reads only the first page from the server. That is enough here because each test checks at
     * most a handful of planners.
     */
    private static List<PlannerItem> plannersOnServer() throws Exception {
        return api().fetchPlanners(1, "demo-token-1").execute().body().getData().getPlanners();
    }

    /**
     * Selects the planner tab before returning its fragment so the fragment starts loading.
     */
    private static PlannerFragment plannerTab(HomeActivity home) {
        home.bottomNavigation.setSelectedItemId(R.id.action_planner);
        return (PlannerFragment) home.plannerFragment;
    }

    @Test
    public void theListPagesByTenAndShowsItsOfflineCopy() throws Exception {
        HomeActivity empty = launch(HomeActivity.class);
        PlannerFragment none = plannerTab(empty);
        waitUntil(() -> none.emptyLayout.getVisibility() == View.VISIBLE);

        // Twelve planners make one full page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            createPlanner("شکر " + i);
        }
        HomeActivity home = launch(HomeActivity.class);
        PlannerFragment planners = plannerTab(home);
        waitUntil(() -> planners.items.size() == 10);
        waitUntil(() -> planners.recyclerView.findViewHolderForAdapterPosition(0) != null);
        TextView date = planners.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDate);
        // A date label shorter than one line would be cut off. This check relies on the native
        // graphics mode that measures real text.
        assertTrue(date.getHeight() >= date.getLineHeight());
        planners.recyclerView.scrollToPosition(9);
        waitUntil(() -> !planners.recyclerView.canScrollVertically(1));
        PlannerScrollListener listener = new PlannerScrollListener(planners);
        // The next page fails once; then a fling that settles at the end asks for it again, once.
        store("api_key", "expired");
        listener.onScrollStateChanged(planners.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        waitUntil(() -> planners.failedLayout.getVisibility() == View.VISIBLE);
        store("api_key", "demo-token-1");
        // A settle followed by idle at the list's end asks for the page once more. Afterwards
        // there are 10 + 2 = 12 rows, page is 2, and the empty layout stays hidden.
        listener.onScrollStateChanged(planners.recyclerView, RecyclerView.SCROLL_STATE_SETTLING);
        listener.onScrollStateChanged(planners.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        waitUntil(() -> planners.items.size() == 12);
        assertEquals(2, planners.page);
        assertEquals(View.GONE, planners.emptyLayout.getVisibility());

        // The list scrolls while the pull's answer is on its way.
        pull(planners.refreshLayout);
        planners.recyclerView.scrollBy(0, -2000);
        waitUntil(() -> !planners.refreshLayout.isRefreshing());
        // The pull brings back only the first page's 10 rows, even though the list scrolled while
        // the answer was on its way.
        assertEquals(10, planners.items.size());

        setOnline(false);
        PlannerFragment offline = plannerTab(launch(HomeActivity.class));
        waitUntil(() -> offline.recyclerView.getAdapter() != null);
        // Offline, a new tab shows the 10 planners saved from the first page.
        assertEquals(10, offline.recyclerView.getAdapter().getItemCount());
        // Back online, the end of the offline copy loads the first page from the server.
        setOnline(true);
        offline.recyclerView.scrollToPosition(9);
        waitUntil(() -> !offline.recyclerView.canScrollVertically(1));
        new PlannerScrollListener(offline).onScrollStateChanged(offline.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        waitUntil(() -> offline.items.size() > 0);
        // Loading from the server replaces the offline rows rather than appending, so the count
        // stays 10 and not 20.
        assertEquals(10, offline.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void addingNeedsASubscription() {
        // The third account is refused when it adds a planner: it gets the upgrade dialog, and no
        // editor opens.
        store("api_key", signInAs(backend, "09120000003"));
        HomeActivity expired = launch(HomeActivity.class);
        PlannerFragment planners = plannerTab(expired);
        waitUntil(() -> planners.emptyLayout.getVisibility() == View.VISIBLE);
        click(planners.getView().findViewById(R.id.btnAdd));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuySubscription));

        store("api_key", "demo-token-1");
        HomeActivity subscribed = launch(HomeActivity.class);
        PlannerFragment allowed = plannerTab(subscribed);
        waitUntil(() -> allowed.emptyLayout.getVisibility() == View.VISIBLE);
        click(allowed.getView().findViewById(R.id.btnAdd));
        // Waits for the start rather than reading it at once. With a subscription the tap opens
        // AddPlannerActivity in create mode, with editMode false.
        Intent add = waitForStarted(subscribed);
        assertEquals(AddPlannerActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.getBooleanExtra("editMode", true));
    }

    private static void typeRow(ViewGroup section, int row, String text) {
        type(section.getChildAt(row).findViewById(R.id.edInput), text);
    }

    @Test
    public void createSendsItsSectionsSloganAndImage() throws Exception {
        AddPlannerActivity add = launch(AddPlannerActivity.class, new Intent(context(), AddPlannerActivity.class).putExtra("editMode", false));
        PersianCalendar today = new PersianCalendar();
        // The year shows as its last two digits, with Locale.US keeping the digits ASCII. For
        // example, 1403 % 100 = 3 is shown as "03".
        assertEquals(String.format(Locale.US, "%02d", today.year % 100), ((TextView) add.findViewById(R.id.txtYear)).getText().toString());
        assertEquals(String.format(Locale.US, "%02d", today.day), ((TextView) add.findViewById(R.id.txtDay)).getText().toString());
        assertTrue(add.statement.name.length() > 0);

        click(add.findViewById(R.id.btnAdd));
        // Saving with every input empty only shows a toast.
        assertEquals(add.getString(R.string.planner_inputs_empty), lastToast());

        typeRow(add.thanksInputLayout, 0, "سلامتی");
        View addThanks = add.thanksInputLayout.getChildAt(0).findViewById(R.id.btnAddRemove);
        // Three taps on row 0's button add three rows, giving four thanks rows (0 to 3).
        click(addThanks);
        click(addThanks);
        click(addThanks);
        // A middle row goes, a row is added, and that newest row goes again: the rest are sent.
        click(add.thanksInputLayout.getChildAt(2).findViewById(R.id.btnAddRemove));
        click(addThanks);
        click(add.thanksInputLayout.getChildAt(3).findViewById(R.id.btnAddRemove));
        typeRow(add.thanksInputLayout, 1, "خانواده");
        typeRow(add.thanksInputLayout, 2, "دوستان");
        // In today's plan, row 0's button adds a second row and that row's own button removes it
        // again, leaving one row.
        click(add.todayPlanInputLayout.getChildAt(0).findViewById(R.id.btnAddRemove));
        click(add.todayPlanInputLayout.getChildAt(1).findViewById(R.id.btnAddRemove));
        assertEquals(1, add.todayPlanInputLayout.getChildCount());
        typeRow(add.workTomorrowInputLayout, 0, "ورزش");
        click(add.findViewById(R.id.btnAdd));
        // With text entered but no image chosen, saving is refused with a different toast.
        assertEquals(add.getString(R.string.please_select_image), lastToast());

        // Choosing and cropping a 60 by 40 image hides the default image placeholder.
        pickAndCropImage(add, add.plannerImage, 60, 40);
        assertEquals(View.GONE, add.defaultImageLayout.getVisibility());
        click(add.findViewById(R.id.btnAdd));
        waitUntil(add::isFinishing);
        // A successful save finishes the editor and raises the shared plannersChanged flag.
        assertTrue(AppSettings.plannersChanged);

        PlannerItem saved = plannersOnServer().get(0);
        assertEquals(java.util.Arrays.asList("سلامتی", "خانواده", "دوستان"), saved.getSections().getDailyThanks());
        assertEquals(java.util.Arrays.asList("ورزش"), saved.getSections().getWorkTomorrow());
        // The section type id is stored as the string form of the selected statement's id.
        assertEquals(String.valueOf(add.statement.id), saved.getSections().getTypeId());
        assertTrue(saved.getImage().getPath().startsWith("/storage/"));
        // The saved planner is also written to the offline database under its slug.
        assertTrue(new OfflineDatabase(add).getArticle(saved.getSlug()).contains("سلامتی"));
        ViewPlannerActivity view = launch(ViewPlannerActivity.class, new Intent(context(), ViewPlannerActivity.class).putExtra("slug", saved.getSlug()));
        waitForRedPicture(view.plannerImage);
    }

    @Test
    public void viewShowsThePlannerOnlineAndOfflineAndEditsIt() throws Exception {
        String slug = createPlanner("آرامش");
        ViewPlannerActivity view = launch(ViewPlannerActivity.class, new Intent(context(), ViewPlannerActivity.class).putExtra("slug", slug));
        waitUntil(() -> view.loaded);
        // Daily thanks are shown numbered from 1. Today's plan was sent empty, so its section is
        // hidden.
        assertEquals("1. آرامش", ((TextView) view.findViewById(R.id.txtDailyThanks)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.todayPlanLayout).getVisibility());

        setOnline(false);
        ViewPlannerActivity offline = launch(ViewPlannerActivity.class, new Intent(context(), ViewPlannerActivity.class).putExtra("slug", slug));
        // Offline, the same planner is read from the local copy made when it was viewed online.
        assertEquals("1. آرامش", ((TextView) offline.findViewById(R.id.txtDailyThanks)).getText().toString());

        // A hand-built menu item with the edit id stands in for a tap on the toolbar menu.
        view.onMenuItemClick(new androidx.appcompat.view.menu.MenuBuilder(view).add(0, R.id.action_edit, 0, ""));
        Intent edit = nextStarted(view);
        assertTrue(edit.getBooleanExtra("editMode", false));
        // The editor turns with the device and still edits the same planner.
        AddPlannerActivity editor = org.robolectric.Robolectric.buildActivity(AddPlannerActivity.class, edit).setup().recreate().get();
        assertEquals("آرامش", ((TextView) editor.thanksInputLayout.getChildAt(0).findViewById(R.id.edInput)).getText().toString());
        typeRow(editor.goodThingsInputLayout, 0, "دیدار دوست");
        click(editor.findViewById(R.id.btnAdd));
        waitUntil(editor::isFinishing);
        assertEquals(java.util.Arrays.asList("دیدار دوست"), plannersOnServer().get(0).getSections().getGoodThings());
        // The edit updates the same planner: its slug is unchanged and its good-things section
        // holds the new entry.
        assertEquals(slug, plannersOnServer().get(0).getSlug());
    }

    @Test
    public void deleteAsksFirstThenRemovesThePlanner() throws Exception {
        String slug = createPlanner("حذف");
        ViewPlannerActivity view = launch(ViewPlannerActivity.class, new Intent(context(), ViewPlannerActivity.class).putExtra("slug", slug));
        waitUntil(() -> view.loaded);
        view.onMenuItemClick(new androidx.appcompat.view.menu.MenuBuilder(view).add(0, R.id.action_delete, 0, ""));
        // Deleting asks first. Only the dialog's delete button removes the planner, finishes the
        // view and shows the delete_planner toast.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete));
        waitUntil(view::isFinishing);
        assertEquals(view.getString(R.string.delete_planner), lastToast());
        assertTrue(plannersOnServer().isEmpty());
    }
}
