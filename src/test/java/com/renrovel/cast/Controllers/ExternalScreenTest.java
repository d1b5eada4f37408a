package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.renrovel.cast.BLL.Music.LocalMusicProvider;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Music.PhoneMusic;
import com.renrovel.cast.Controllers.Calls.HCCallProcessingController;
import com.renrovel.cast.Controllers.externalscreen.ExternalScreenPresentation;
import com.renrovel.cast.View.Dashboard.HCDashboardGLView;
import com.renrovel.cast.View.Dashboard.HCDashboardSummaryViewTest;
import com.renrovel.cast.View.IncomingCall.IncomingCallViewExternalScreen;
import com.renrovel.cast.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExternalScreenTest
{
    /** With a presentation display (the HUD's cast screen) connected, the app shows its presentation on it from the start. */
    @Test
    public void theAppsPresentationShowsOnTheExternalScreen() throws Exception
    {
        // An external display (type 2), which Android offers for presentations.
        ShadowDisplayManager.addDisplay("w480dp-h240dp", 2);
        HCSplashControllerTest.launchSplash();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ExternalScreenPresentation);
        assertTrue(shown.isShowing());
        Bitmap b = Screens.drawn(shown.getWindow().getDecorView());
        new java.io.File("target/screens").mkdirs();
        try (OutputStream o = new FileOutputStream("target/screens/external_screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The HUD is cast to a connected external screen, its dashboard copy turning static; when the display goes, the dashboard has its HUD back. */
    @Test
    public void theHudIsCastToTheExternalScreenWhileItIsConnected()
    {
        int display = ShadowDisplayManager.addDisplay("w480dp-h240dp", 2);
        HCSplashControllerTest.launchSplash();
        Dialog shown = ShadowDialog.getLatestDialog();
        HCCoreAppActivity host = Screens.host();
        HCDashboardGLView page = HCDashboardSummaryViewTest.page(host, HCDashboardGLView.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ViewGroup cast = shown.findViewById(R.id.widget_container);
        assertTrue(cast.getChildAt(0) instanceof HCDashboardGLView);
        assertNotNull(page.findViewById(R.id.dashboard_static_view_title));
        assertNull(page.findViewById(R.id.hud_view));

        ShadowDisplayManager.removeDisplay(display);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(HCDashboardSummaryViewTest.page(host, HCDashboardGLView.class).findViewById(R.id.hud_view));
    }

    /** A ringing call slides in on the external screen with its caller; the call's end slides it out. */
    @Test
    public void anIncomingCallShowsOnTheExternalScreenUntilItEnds()
    {
        ShadowDisplayManager.addDisplay("w480dp-h240dp", 2);
        HCSplashControllerTest.launchSplash();
        Dialog shown = ShadowDialog.getLatestDialog();
        IncomingCallViewExternalScreen callView = (IncomingCallViewExternalScreen) shown.findViewById(R.id.incominc_call_external_view);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(shown.getContext());

        broadcasts.sendBroadcastSync(new Intent("need_show_incoming_call").putExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER, "5551234"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, callView.getVisibility());
        assertEquals("5551234", callView.nameView.getText().toString());
        assertEquals(0f, callView.getTranslationX(), 0f);

        broadcasts.sendBroadcast(new Intent("on_call_dismiss_action"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(callView.getWidth() > 0);
        assertEquals(callView.getWidth(), callView.getTranslationX(), 0f);
    }

    /** A song that starts playing on the phone slides its panel onto the external screen, and its progress shows there. */
    @Test
    public void aPlayingSongShowsOnTheExternalScreen() throws Exception
    {
        PhoneMusic.install();
        PhoneMusic.song("Road", "Ann", "Trips", 3000);
        ShadowDisplayManager.addDisplay("w480dp-h240dp", 2);
        HCSplashControllerTest.launchSplash();
        Dialog shown = ShadowDialog.getLatestDialog();
        MusicProviderKeeper keeper = (MusicProviderKeeper) HCApplication.instance.getDataContext().get("HCMusicProviderKeeperCommonKey");
        keeper.setCurrentSource("HCMusicProviderLocal");
        LocalMusicProvider local = (LocalMusicProvider) keeper.getCurrentProvider();
        for (int i = 0; i < 200 && !local.isLoaded(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Frames come only as the clock moves, so the progress bar's animation does not run the
        // song's three seconds by in one idle.
        ShadowChoreographer.setPaused(true);
        local.loadItems(1, 0);
        local.selectTrack(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View panel = shown.findViewById(R.id.music_external_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, panel.getTranslationX(), 0f);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.music_progress_view).getVisibility());
    }
}
