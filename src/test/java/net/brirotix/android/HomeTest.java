/*
 * Drives the home screen end to end inside Robolectric against the test backend that SignedInTest
 * provides: the bottom-navigation tabs, paging and pull-to-refresh in the motivational list, the
 * failure layout and its retry, locked challenges, the side drawer, the two first-run tours, the
 * reminder popup and logout. Each test launches its own HomeActivity, reads the activity's and
 * fragments' fields directly, then acts through taps, list scrolls and scroll-listener calls.
 * Results are checked as the Intents the activity starts and the values it stores in preferences.
 * The tour helpers read the tap-target views off the window's decor view.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static support.AppHost.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.boards.ChallengeFragment;
import app.boards.MotivationalFragment;
import app.boards.MotivationalScrollListener;
import net.brirotix.android.activities.BuyDirectlyActivity;
import net.brirotix.android.activities.HomeActivity;
import net.brirotix.android.activities.InboxActivity;
import net.brirotix.android.activities.ProfileActivity;
import net.brirotix.android.activities.ReferralActivity;
import net.brirotix.android.activities.SplashActivity;
import net.brirotix.android.activities.ViewMeditationActivity;
import net.brirotix.android.activities.WebBrowserActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends SignedInTest {

    @Before
    public void setUp() {
        // Marks the drawer tour as seen so no tour covers the drawer rows in the other tests. The
        // tour test sets this flag back to false itself.
        store("drawer_tour_shown", true);
    }

    @Test
    public void fiveTabsSwitchByHidingAndShowing() {
        HomeActivity home = launch(HomeActivity.class);
        // Five menu items: the motivational tab that is shown first, plus the four tabs selected
        // in the loop below.
        assertEquals(5, home.bottomNavigation.getMenu().size());
        assertTrue(home.activeFragment instanceof MotivationalFragment);
        int[] ids = {R.id.action_challenge, R.id.action_planner, R.id.action_meditation, R.id.action_vision_board};
        Object[] fragments = {home.challengeFragment, home.plannerFragment, home.meditationFragment, home.visionBoardFragment};
        for (int i = 0; i < ids.length; i++) {
            home.bottomNavigation.setSelectedItemId(ids[i]);
            // The wait's condition is already true, so it only gives pending main-thread work a
            // turn before the identity check.
            waitUntil(() -> true);
            // Compares by reference: a tab switch must show the fragment instance the activity
            // already holds, not a new one. The motivational fragment stays attached but hidden.
            assertTrue(home.activeFragment == fragments[i]);
            assertTrue(home.motivationalFragment.isHidden());
        }
    }

    @Test
    public void aListTabLoadsPagesRefreshesAndOpensItsRows() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        MotivationalFragment motivational = (MotivationalFragment) home.motivationalFragment;
        // The first page holds 10 rows and is not the last page.
        waitUntil(() -> motivational.items.size() == 10);
        assertFalse(motivational.lastPage);

        // A pull while the next page loads: only the first page is shown, in order.
        motivational.recyclerView.scrollToPosition(9);
        waitUntil(() -> !motivational.recyclerView.canScrollVertically(1));
        // The host produces no real scroll events, so a new listener is handed an idle state at
        // the list's end; this is what asks for the next page.
        new MotivationalScrollListener(motivational).onScrollStateChanged(motivational.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        pull(motivational.refreshLayout);
        // Gives the next-page answer and the refresh answer time to arrive in either order before
        // waiting for the refresh to end.
        Thread.sleep(500);
        waitUntil(() -> !motivational.refreshLayout.isRefreshing());
        assertEquals(10, motivational.items.size());
        assertFalse(motivational.lastPage);

        motivational.recyclerView.scrollToPosition(9);
        waitUntil(() -> !motivational.recyclerView.canScrollVertically(1));
        new MotivationalScrollListener(motivational).onScrollStateChanged(motivational.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        // The second page adds 3 rows (10 + 3 = 13). Because it is shorter than 10, lastPage turns
        // true.
        waitUntil(() -> motivational.items.size() == 13);
        assertTrue(motivational.lastPage);

        // The list scrolls while the pull's answer is on its way.
        pull(motivational.refreshLayout);
        motivational.recyclerView.scrollBy(0, -2000);
        waitUntil(() -> !motivational.refreshLayout.isRefreshing());
        // The refresh replaces the 13 rows with the first page's 10 instead of appending to them.
        assertEquals(10, motivational.items.size());

        motivational.recyclerView.scrollToPosition(0);
        waitUntil(() -> motivational.recyclerView.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first row opens WebBrowserActivity and passes that row's title in the
        // "title" extra.
        click(motivational.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        Intent page = nextStarted(home);
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("باور به خود", page.getStringExtra("title"));
    }

    @Test
    public void aTabShowsTheFailureLayoutWhenTheServerIsAwayAndItsRetryLoads() throws Exception {
        // The backend is closed before launch, so the first page load fails and the fragment shows
        // failedLayout.
        backend.close();
        HomeActivity home = launch(HomeActivity.class);
        MotivationalFragment motivational = (MotivationalFragment) home.motivationalFragment;
        waitUntil(() -> motivational.failedLayout.getVisibility() == View.VISIBLE);
        // The retry works only because a fresh backend answers where the closed one did.
        // try-with-resources shuts it down when the block ends.
        try (AppHost.Backend again = new AppHost.Backend()) {
            click(motivational.getView().findViewById(R.id.btnRetry));
            waitUntil(() -> motivational.items.size() == 10);
            assertEquals(View.GONE, motivational.failedLayout.getVisibility());
        }
    }

    @Test
    public void aLockedChallengeAsksToUpgradeAndAMeditationOpensItsPage() {
        // Signs in as a second account whose challenge at position 1 is locked.
        store("api_key", signInAs(backend, "09120000002"));
        HomeActivity home = launch(HomeActivity.class);
        ChallengeFragment challenges = (ChallengeFragment) home.challengeFragment;
        home.bottomNavigation.setSelectedItemId(R.id.action_challenge);
        waitUntil(() -> challenges.items.size() == 10);
        RecyclerView list = challenges.recyclerView;
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The lock overlay of the locked row is visible, and tapping the row opens an upgrade
        // dialog instead of the challenge.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lockLayout).getVisibility());
        click(list.findViewHolderForAdapterPosition(1).itemView);
        Dialog upgrade = lastDialog();
        assertTrue(upgrade.isShowing());
        click(upgrade.findViewById(R.id.btnBuySubscription));
        assertEquals(BuyDirectlyActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        home.bottomNavigation.setSelectedItemId(R.id.action_meditation);
        RecyclerView meditations = ((app.boards.MeditationFragment) home.meditationFragment).recyclerView;
        waitUntil(() -> meditations.getAdapter() != null && meditations.findViewHolderForAdapterPosition(0) != null);
        click(meditations.findViewHolderForAdapterPosition(0).itemView);
        Intent meditation = nextStarted(home);
        assertEquals(ViewMeditationActivity.class.getName(), meditation.getComponent().getClassName());
        // A meditation row passes its slug to ViewMeditationActivity. The first row carries
        // "meditation-1".
        assertEquals("meditation-1", meditation.getStringExtra("slug"));
    }

    @Test
    public void theHamburgerOpensTheDrawerWhoseRowsOpenTheirScreens() {
        HomeActivity home = launch(HomeActivity.class);
        click(home.motivationalFragment.getView().findViewById(R.id.imgHamburgerMenu));
        waitForOpenDrawer(home);
        RecyclerView menu = home.menuRecyclerView;
        // The drawer has 15 rows. Each pair below maps a row position to the activity that tapping
        // it starts.
        assertEquals(15, menu.getAdapter().getItemCount());
        Object[][] rows = {{1, ProfileActivity.class}, {2, InboxActivity.class}, {7, BuyDirectlyActivity.class},
                {11, WebBrowserActivity.class}, {13, ReferralActivity.class}};
        for (Object[] row : rows) {
            int position = (Integer) row[0];
            // Rows further down may not be bound yet, so each one is scrolled into view and waited
            // for before it is tapped.
            menu.scrollToPosition(position);
            waitUntil(() -> menu.findViewHolderForAdapterPosition(position) != null);
            click(menu.findViewHolderForAdapterPosition(position).itemView);
            assertEquals(((Class<?>) row[1]).getName(), nextStarted(home).getComponent().getClassName());
        }
        menu.scrollToPosition(5);
        waitUntil(() -> menu.findViewHolderForAdapterPosition(5) != null);
        click(menu.findViewHolderForAdapterPosition(5).itemView);
        Intent shop = nextStarted(home);
        // Row 5 opens no activity of the app. It starts an ACTION_VIEW Intent whose data is the
        // shop_url string.
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(home.getString(R.string.shop_url), shop.getDataString());
    }

    /**
     * The host draws no frames, so the drawer's slide is stepped here as frames would step it.
     */
    private static void waitForOpenDrawer(HomeActivity home) {
        waitUntil(() -> {
            // Each call to computeScroll moves the drawer one step of its slide animation. Without
            // it, isDrawerOpen would never turn true.
            home.drawer.computeScroll();
            return home.drawer.isDrawerOpen(Gravity.END);
        });
    }

    /**
     * Returns the topmost tap-target view on the window, or null when no tour step is showing. It
     * searches the decor view's children from last to first because a newer overlay is added after
     * older ones.
     */
    private static com.getkeepsafe.taptargetview.TapTargetView tourStep(HomeActivity home) {
        android.view.ViewGroup decor = (android.view.ViewGroup) home.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof com.getkeepsafe.taptargetview.TapTargetView) {
                return (com.getkeepsafe.taptargetview.TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean showsTour(HomeActivity home) {
        return tourStep(home) != null;
    }

    private static android.graphics.Rect boundsOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Taps the target of each tour step, as a person would, and gives the bounds on the screen of
     * the views the steps highlighted, in their order.
     */
    private static java.util.List<android.graphics.Rect> tapThroughTour(HomeActivity home) throws Exception {
        // The highlighted TapTarget lives in a private field named "target", so it is read through
        // reflection.
        java.lang.reflect.Field target = com.getkeepsafe.taptargetview.TapTargetView.class.getDeclaredField("target");
        target.setAccessible(true);
        java.util.List<android.graphics.Rect> highlighted = new java.util.ArrayList<>();
        for (com.getkeepsafe.taptargetview.TapTargetView step; (step = tourStep(home)) != null; ) {
            // Waits out the step's appearance before its target bounds are read and it is tapped.
            advance(2000);
            android.graphics.Rect bounds = ((com.getkeepsafe.taptargetview.TapTarget) target.get(step)).bounds();
            highlighted.add(bounds);
            int[] at = new int[2];
            step.getLocationOnScreen(at);
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                // The bounds are in screen coordinates but the touch goes to the step view.
                // Subtracting the view's own screen position turns the target's center into
                // view-local coordinates. A DOWN followed by an UP at that point makes up one tap.
                step.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, bounds.exactCenterX() - at[0], bounds.exactCenterY() - at[1], 0));
            }
            // Gives the step time to dismiss and the next one time to appear. The loop ends once
            // tourStep finds no overlay left.
            advance(2000);
        }
        return highlighted;
    }

    @Test
    public void theToursShowOnceAndHighlightTheShownTabsButtonsThenTheDrawerRowsInOrder() throws Exception {
        store("main_tour_shown", false);
        store("drawer_tour_shown", false);
        HomeActivity first = launch(HomeActivity.class);
        waitUntil(() -> showsTour(first));
        // The shown flag is saved as soon as the tour appears, before any step is tapped.
        assertTrue(preferences().getBoolean("main_tour_shown", false));
        java.util.List<android.graphics.Rect> mainSteps = tapThroughTour(first);
        // The main tour has six steps. The sixth highlights the hamburger button in the
        // motivational tab.
        assertEquals(6, mainSteps.size());
        assertEquals(boundsOnScreen(first.motivationalFragment.getView().findViewById(R.id.imgHamburgerMenu)), mainSteps.get(5));
        first.drawer.openDrawer(Gravity.END);
        waitForOpenDrawer(first);
        assertTrue(preferences().getBoolean("drawer_tour_shown", false));
        java.util.List<android.graphics.Rect> drawerSteps = tapThroughTour(first);
        // The drawer tour highlights the icons of drawer rows 4 to 7 in order, so drawerSteps
        // index 0 matches row 4 and index 3 matches row 7.
        for (int row = 4; row <= 7; row++) {
            assertEquals(boundsOnScreen(first.menuRecyclerView.getLayoutManager().findViewByPosition(row).findViewById(R.id.imgIcon)), drawerSteps.get(row - 4));
        }

        // A second launch shares the stored flags. After the drawer opens, one more second passes
        // so a tour would have time to appear if it were going to.
        HomeActivity second = launch(HomeActivity.class);
        second.drawer.openDrawer(Gravity.END);
        waitForOpenDrawer(second);
        advance(1000);
        assertFalse(showsTour(second));
    }

    @Test
    public void theReminderPopupSwitchesToItsTab() {
        // Launch extras naming a model, a title and a slug make the activity show the reminder
        // popup with that title and slug.
        HomeActivity home = launch(HomeActivity.class, new Intent(context(), HomeActivity.class)
                .putExtra("model", "daily_meditation").putExtra("title", "وقت مدیتیشن").putExtra("slug", "آرامش"));
        Dialog popup = lastDialog();
        assertTrue(texts(popup.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("وقت مدیتیشن", "آرامش")));
        click(popup.findViewById(R.id.btnContinue));
        waitUntil(() -> true);
        // Continuing closes the popup and switches to the meditation tab. The bottom navigation
        // shows the same tab as selected.
        assertTrue(home.activeFragment == home.meditationFragment);
        assertEquals(R.id.action_meditation, home.bottomNavigation.getSelectedItemId());
        assertFalse(popup.isShowing());
    }

    @Test
    public void logoutClearsTheStoredLoginAndRestartsAtTheLauncher() {
        HomeActivity home = launch(HomeActivity.class);
        home.drawer.openDrawer(Gravity.END);
        RecyclerView menu = home.menuRecyclerView;
        // The last drawer row, 14, holds logout. Its confirmation dialog asks before anything is
        // cleared.
        menu.scrollToPosition(14);
        waitUntil(() -> menu.findViewHolderForAdapterPosition(14) != null);
        click(menu.findViewHolderForAdapterPosition(14).itemView);
        click(lastDialog().findViewById(R.id.btnExit));
        waitUntil(() -> !preferences().getBoolean("login", true));
        // Logout keeps the api_key entry but empties it. A removed key would return the null
        // default instead.
        assertEquals("", preferences().getString("api_key", null));
        // Logout starts SplashActivity and finishes the home activity.
        assertEquals(SplashActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
