/*
 * Tests vision boards end to end: listing with paging and an offline copy, the subscription check
 * on adding, creating with validation and an image, viewing online and offline, editing, and
 * deleting. Native graphics mode is on for the image picking, cropping and picture checks. Boards
 * are seeded through the API as demo-token-1. boardTab selects the vision board item in
 * HomeActivity's bottom navigation and returns its fragment, on which the tests wait for items,
 * adapters or the empty layout.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static support.AppHost.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.boards.VisionBoardFragment;
import app.boards.VisionBoardScrollListener;
import app.core.OfflineDatabase;
import config.AppSettings;
import java.util.List;
import models.VisionBoardItem;
import net.brirotix.android.activities.AddVisionBoardActivity;
import net.brirotix.android.activities.HomeActivity;
import net.brirotix.android.activities.ViewVisionBoardActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisionBoardTest extends SignedInTest {

    /**
     * Creates a board whose description is derived from the title, and returns the slug read from
     * data, then vision-board, then slug in the JSON reply.
     */
    private static String createBoard(String title) throws Exception {
        String body = api().createVisionBoard(title, "توضیح " + title, "", "demo-token-1").execute().body();
        return new org.json.JSONObject(body).getJSONObject("data").getJSONObject("vision-board").getString("slug");
    }

    /**
     * Fetches only the first page of the seeded user's boards.
     */
    private static List<VisionBoardItem> boardsOnServer() throws Exception {
        return api().fetchVisionBoardList(1, "demo-token-1").execute().body().getData().getVisionBoards();
    }

    private static VisionBoardFragment boardTab(HomeActivity home) {
        home.bottomNavigation.setSelectedItemId(R.id.action_vision_board);
        // The cast requires visionBoardFragment to be a VisionBoardFragment once the tab is
        // selected.
        return (VisionBoardFragment) home.visionBoardFragment;
    }

    @Test
    public void theListPagesByTenAndShowsItsOfflineCopy() throws Exception {
        VisionBoardFragment none = boardTab(launch(HomeActivity.class));
        waitUntil(() -> none.emptyLayout.getVisibility() == View.VISIBLE);

        // Eleven boards, one more than a page of ten, so the second page holds exactly one board.
        for (int i = 1; i <= 11; i++) {
            createBoard("رویا " + i);
        }
        VisionBoardFragment boards = boardTab(launch(HomeActivity.class));
        waitUntil(() -> boards.items.size() == 10);
        // Scrolls to the last loaded item and waits until the list can scroll no further down.
        boards.recyclerView.scrollToPosition(9);
        waitUntil(() -> !boards.recyclerView.canScrollVertically(1));
        // A fling that settles at the end asks for the next page once.
        VisionBoardScrollListener listener = new VisionBoardScrollListener(boards);
        listener.onScrollStateChanged(boards.recyclerView, RecyclerView.SCROLL_STATE_SETTLING);
        listener.onScrollStateChanged(boards.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        waitUntil(() -> boards.items.size() == 11);
        // page counts the pages loaded, so the one-board second page makes it 2.
        assertEquals(2, boards.page);

        // Offline, a fresh fragment must show the stored copy, which holds ten items.
        setOnline(false);
        VisionBoardFragment offline = boardTab(launch(HomeActivity.class));
        waitUntil(() -> offline.recyclerView.getAdapter() != null);
        assertEquals(10, offline.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void addingNeedsASubscription() {
        // A user without a subscription gets the buy-subscription dialog on Add, while the
        // subscriber instead starts AddVisionBoardActivity with editMode false.
        store("api_key", signInAs(backend, "09120000002"));
        VisionBoardFragment refused = boardTab(launch(HomeActivity.class));
        waitUntil(() -> refused.emptyLayout.getVisibility() == View.VISIBLE);
        click(refused.getView().findViewById(R.id.btnAdd));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuySubscription));

        store("api_key", "demo-token-1");
        HomeActivity home = launch(HomeActivity.class);
        VisionBoardFragment allowed = boardTab(home);
        waitUntil(() -> allowed.emptyLayout.getVisibility() == View.VISIBLE);
        click(allowed.getView().findViewById(R.id.btnAdd));
        Intent add = waitForStarted(home);
        assertEquals(AddVisionBoardActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.getBooleanExtra("editMode", true));
    }

    @Test
    public void createNeedsATitleAndADescription() throws Exception {
        AddVisionBoardActivity add = launch(AddVisionBoardActivity.class);
        // Title is checked before description. Each missing field shows its own toast and stops
        // the save.
        click(add.findViewById(R.id.btnAdd));
        assertEquals(add.getString(R.string.please_enter_vision_board_title), lastToast());
        type(add.findViewById(R.id.edTitle), "سفر");
        click(add.findViewById(R.id.btnAdd));
        assertEquals(add.getString(R.string.please_enter_vision_board_description), lastToast());
        type(add.findViewById(R.id.edDescription), "سفر به شمال");
        // Attaches a picked and cropped image before saving, so the board is stored with a
        // picture.
        pickAndCropImage(add, add.findViewById(R.id.imgVisionBoard), 40, 60);
        click(add.findViewById(R.id.btnAdd));
        waitUntil(add::isFinishing);
        assertEquals(add.getString(R.string.vision_board_added), lastToast());
        // A save sets the shared visionBoardsChanged flag, stores an image path under /storage/ on
        // the server, and keeps an offline copy under the slug.
        assertTrue(AppSettings.visionBoardsChanged);
        VisionBoardItem saved = boardsOnServer().get(0);
        assertEquals("سفر به شمال", saved.getDescription());
        assertTrue(saved.getImage().getPath().startsWith("/storage/"));
        assertTrue(new OfflineDatabase(add).getArticle(saved.getSlug()).contains("سفر"));

        ViewVisionBoardActivity view = launch(ViewVisionBoardActivity.class, new Intent(context(), ViewVisionBoardActivity.class).putExtra("slug", saved.getSlug()));
        // The saved picture shows on the board, and tapping it opens a full view of the same
        // picture.
        waitForRedPicture(view.selectedImage);
        click(view.selectedImage);
        waitForRedPicture(follow(view).findViewById(R.id.imgPhoto));
    }

    @Test
    public void viewShowsTheBoardOnlineAndOfflineAndEditsIt() throws Exception {
        String slug = createBoard("خانه");
        ViewVisionBoardActivity view = launch(ViewVisionBoardActivity.class, new Intent(context(), ViewVisionBoardActivity.class).putExtra("slug", slug));
        // loaded turns true once the online fetch has filled the fields.
        waitUntil(() -> view.loaded);
        assertEquals("خانه", ((TextView) view.findViewById(R.id.edName)).getText().toString());

        setOnline(false);
        // Offline, the same slug shows the copy kept from the online visit.
        ViewVisionBoardActivity offline = launch(ViewVisionBoardActivity.class, new Intent(context(), ViewVisionBoardActivity.class).putExtra("slug", slug));
        assertEquals("توضیح خانه", ((TextView) offline.findViewById(R.id.edDescription)).getText().toString());
        // With no copy kept, the picture opens nothing.
        ViewVisionBoardActivity missing = launch(ViewVisionBoardActivity.class, new Intent(context(), ViewVisionBoardActivity.class).putExtra("slug", "none"));
        click(missing.findViewById(R.id.imgSelectedImage));
        assertEquals(null, nextStarted(missing));

        // The menu click is sent as a MenuBuilder item with the edit action id. It starts the
        // editor prefilled with this board.
        view.onMenuItemClick(new androidx.appcompat.view.menu.MenuBuilder(view).add(0, R.id.action_edit, 0, ""));
        AddVisionBoardActivity editor = launch(AddVisionBoardActivity.class, nextStarted(view));
        assertEquals("خانه", ((TextView) editor.findViewById(R.id.edTitle)).getText().toString());
        type(editor.findViewById(R.id.edDescription), "خانه ای کنار دریا");
        click(editor.findViewById(R.id.btnAdd));
        waitUntil(editor::isFinishing);
        assertEquals(editor.getString(R.string.vision_board_edited), lastToast());
        // get(0) is the only board this test created, so it is the one edited.
        assertEquals("خانه ای کنار دریا", boardsOnServer().get(0).getDescription());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheBoard() throws Exception {
        String slug = createBoard("حذف");
        ViewVisionBoardActivity view = launch(ViewVisionBoardActivity.class, new Intent(context(), ViewVisionBoardActivity.class).putExtra("slug", slug));
        waitUntil(() -> view.loaded);
        // Delete asks first. Confirming finishes the view, shows the delete toast, and leaves the
        // server list empty.
        view.onMenuItemClick(new androidx.appcompat.view.menu.MenuBuilder(view).add(0, R.id.action_delete, 0, ""));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete));
        waitUntil(view::isFinishing);
        assertEquals(view.getString(R.string.delete_vision_board), lastToast());
        assertTrue(boardsOnServer().isEmpty());
    }
}
