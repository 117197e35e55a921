/*
 * Runs signed-in flows through the app. They cover opening a page screen through its start helper,
 * the background music service following the setting and the screen, and a photo uploaded to the
 * API and then shown from its returned URL. Screens are launched through AppHost helpers. Started
 * activities and services are read from Robolectric's queues.
 */
package net.brirotix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHost.*;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import net.brirotix.android.activities.AboutActivity;
import net.brirotix.android.activities.ViewPhotoActivity;
import net.brirotix.android.activities.WebBrowserActivity;
import net.brirotix.android.services.BackgroundMusicService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import support.AppHost;
import support.SignedInTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreTest extends SignedInTest {

    @Test
    public void aWebPageOpensWithItsTitleAndAddress() {
        AboutActivity about = launch(AboutActivity.class);
        // start only fires an intent; the screen is then launched from that captured intent, so
        // its extras are the ones the helper put in.
        WebBrowserActivity.start(about, "قوانین", "https://www.brirotix.net/laws");
        WebBrowserActivity page = launch(WebBrowserActivity.class, nextStarted(about));
        assertEquals("قوانین", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("https://www.brirotix.net/laws", shadowOf(page.webView).getLastLoadedUrl());
        // onCreate sets the static instance to the newest page.
        assertTrue(WebBrowserActivity.instance == page);
    }

    @Test
    public void backgroundMusicFollowsTheSettingTheScreenAndThePlayer() {
        AboutActivity about = launch(AboutActivity.class);
        // The service start is looked for only after advance(1500) gives posted work time to run.
        advance(1500);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundMusicService.class.getName(), started.getComponent().getClassName());

        // Media info with a 2000 ms duration and no preparation delay lets the shadow player
        // prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The service is built from the captured intent and driven through onCreate and one start
        // command.
        ServiceController<BackgroundMusicService> music = Robolectric.buildService(BackgroundMusicService.class, started).create().startCommand(0, 1);
        assertTrue(music.get().player.isPlaying());
        // After destroy the service's player field is null.
        music.destroy();
        assertNull(music.get().player);

        // Leaving the screen with back stops the service.
        about.onBackPressed();
        assertEquals(BackgroundMusicService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // With the setting off, a fresh launch starts nothing, even after the same wait.
        store("back_music", false);
        launch(AboutActivity.class);
        advance(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aPhotoOpens() throws Exception {
        // A 30 by 20 PNG sent as a data URI lets the width check show that the displayed image is
        // the uploaded one.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        api().createVisionBoard("عکس", "عکس", image, "demo-token-1").execute();
        // Upload and list calls run synchronously, and the test takes the image URL of the first
        // vision board listed.
        String url = api().fetchVisionBoardList(1, "demo-token-1").execute().body().getData().getVisionBoards().get(0).getImageUrl();

        ViewPhotoActivity photo = launch(ViewPhotoActivity.class, new Intent(context(), ViewPhotoActivity.class).putExtra("imgUrl", url));
        // The photo loads asynchronously, so the test polls for a drawable before checking its
        // size.
        waitUntil(() -> photo.photoView.getDrawable() != null);
        assertEquals(30, photo.photoView.getDrawable().getIntrinsicWidth());
    }
}
