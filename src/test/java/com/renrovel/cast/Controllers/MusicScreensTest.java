package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Music.LocalMusicProvider;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Music.PhoneMusic;
import com.renrovel.cast.BLL.Music.RadioMusicProvider;
import com.renrovel.cast.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import objc.HWDatabase.jni.Databases;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone 1080 pixels wide: the player leaves 400 pixels of the next song in view.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MusicScreensTest
{
    /** The dashboard's music button lists the sources (the radio's categories among them); the phone's music opens the player, which plays its first song. */
    @Test
    public void thePhonesSongPlaysFromTheMusicSources() throws Exception
    {
        HCSplashControllerTest.launchSplash();
        PhoneMusic.install();
        PhoneMusic.song("Road", "Ann", "Trips", 3000);
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(Databases.open(1));
        settings.reloadSettings(() -> {});
        HCApplication.instance.getDataContext().putObject("Settings", settings);
        MusicProviderKeeper keeper = new MusicProviderKeeper(settings, new AnalyticsTracker(RuntimeEnvironment.getApplication()));
        LocalMusicProvider local = new LocalMusicProvider(RuntimeEnvironment.getApplication());
        keeper.register(local);
        keeper.register(new RadioMusicProvider(RuntimeEnvironment.getApplication()));
        HCApplication.instance.getDataContext().putObject("HCMusicProviderKeeperCommonKey", keeper);
        for (int i = 0; i < 200 && !local.isLoaded(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        HCCoreAppActivity host = Screens.host();
        Screens.act(host, "HCDashboardSummaryController_StartMusicFromDash");
        RecyclerView sources = host.findViewById(R.id.mucis_source_list);
        assertEquals(3, sources.getAdapter().getItemCount());
        Screens.shot(host, "music_sources");

        // The radio's categories, and back to the sources.
        sources.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(sources.findViewHolderForAdapterPosition(2).itemView);
        assertEquals(3, sources.getAdapter().getItemCount());
        Screens.shot(host, "music_categories");
        Screens.find(host, R.id.button_back).performClick();
        sources.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        Screens.tap(sources.findViewHolderForAdapterPosition(0).itemView);
        TextView song = host.findViewById(R.id.song_name);
        assertEquals("Road", song.getText().toString());
        host.findViewById(R.id.music_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(local.isPlaying());
        assertEquals("Road", local.getCurrentName());
        Screens.shot(host, "music_player");

        // Paused, the player's control shows play again once its controls refresh.
        host.findViewById(R.id.music_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(local.isPlaying());
        ImageView control = host.findViewById(R.id.music_back_button_icon);
        assertEquals(R.drawable.ic_play_arrow_white, shadowOf(control.getDrawable()).getCreatedFromResId());
    }

    /** Radio > Favorites opens the player on the first favourite station before any station has played. */
    @Test
    public void radioFavouritesOpenThePlayerOnTheFirstStation() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putStringSet("favorite_list", new HashSet<>(List.of(
                "{\"name\":\"Road FM\",\"url\":\"http://127.0.0.1:9/road\"}", "{\"name\":\"Trip FM\",\"url\":\"http://127.0.0.1:9/trip\"}"))).commit();
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        Screens.act(host, "HCDashboardSummaryController_StartMusicFromDash");
        RecyclerView list = host.findViewById(R.id.mucis_source_list);
        // The third source is the radio; its third category, Favorites.
        for (int tap = 0; tap < 2; tap++) {
            list.scrollToPosition(2);
            shadowOf(Looper.getMainLooper()).idle();
            Screens.tap(list.findViewHolderForAdapterPosition(2).itemView);
        }

        MusicProviderKeeper keeper = (MusicProviderKeeper) host.getDataContext().get("HCMusicProviderKeeperCommonKey");
        String first = keeper.getProvider(RadioMusicProvider.PROVIDER_NAME).loadItems(2, 0).get(0).title;
        assertEquals(first, ((TextView) host.findViewById(R.id.song_name)).getText().toString());
    }
}
