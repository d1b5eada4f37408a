package com.renrovel.cast.BLL.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import objc.HWDatabase.jni.Databases;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
public class MusicTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private LocalMusicProvider phoneWithSongs() throws Exception
    {
        PhoneMusic.install();
        long road = PhoneMusic.song("Road", "Ann", "Trips", 3000);
        PhoneMusic.song("Night", "Bo", "Late", 4000);
        long dawn = PhoneMusic.song("Dawn", "Ann", "Trips", 5000);
        PhoneMusic.playlist("Drive", dawn, road);
        LocalMusicProvider local = new LocalMusicProvider(app);
        await(local::isLoaded);
        return local;
    }

    @Test
    public void theLocalProviderListsThePhonesSongsAndPlaysThemInTurn() throws Exception
    {
        LocalMusicProvider local = phoneWithSongs();
        assertEquals(List.of("Ann", "Bo"), titles(local.getPrimaryItems()));
        assertEquals(List.of("Late", "Trips"), titles(local.getSecondaryItems()));
        assertEquals(List.of("Drive"), titles(local.getTertiaryItems()));
        assertEquals(List.of("Dawn", "Road"), titles(local.loadItems(2, 0)));

        List<MusicItem> annsSongs = local.loadItems(0, 0);
        assertEquals(List.of("Dawn", "Road"), titles(annsSongs));
        int[] delivered = {0};
        local.setChangeListener(() -> delivered[0]++);
        local.selectTrack(1);
        assertTrue(local.isPlaying());
        assertEquals("Road", local.getCurrentName());
        assertEquals("Ann", local.getCurrentArtist());
        assertEquals(3000, local.getProgress().getDuration());
        assertEquals(0, local.getSelectedCategory());

        // Selecting the playing song again pauses it, and once more resumes it.
        local.selectTrack(1);
        assertFalse(local.isPlaying());
        local.selectTrack(1);
        assertTrue(local.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, delivered[0]);
    }

    @Test
    public void theRadioProviderPlaysAFavouriteStationAndListsTheBundledGenres() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        server.createContext("/stream", exchange -> {
            byte[] audio = new byte[64];
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(audio); }
        });
        server.start();
        try
        {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 10));
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putStringSet("favorite_list", Collections.singleton("{\"name\":\"Road FM\",\"url\":\"" + stream + "\"}")).commit();
            RadioMusicProvider radio = new RadioMusicProvider(app);
            assertTrue(titles(radio.getPrimaryItems()).contains("Ambient"));
            assertEquals(List.of("Road FM"), titles(radio.loadItems(2, 0)));

            radio.selectTrack(0);
            // Once the station's address is read the stream buffers; prepared, it plays.
            await(() -> radio.isPlaying() && !"Buffering...".equals(radio.getCurrentArtist()));
            assertEquals("Road FM", radio.getCurrentName());
            radio.stop();
            assertFalse(radio.isPlaying());

            radio.removeFavorite(0);
            assertEquals(List.of(), titles(radio.loadItems(2, 0)));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void theKeeperSwitchesTheSourceInTheSettingsAndPausesEverySource() throws Exception
    {
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(Databases.open(1));
        settings.reloadSettings(() -> {});
        MusicProviderKeeper keeper = new MusicProviderKeeper(settings, new AnalyticsTracker(app));
        LocalMusicProvider local = phoneWithSongs();
        RadioMusicProvider radio = new RadioMusicProvider(app);
        keeper.register(local);
        keeper.register(new SpotifyMusicProvider(app));
        keeper.register(radio);
        assertNull(keeper.getCurrentProvider());
        assertSame(radio, keeper.getProvider("HCMusicProviderRadio"));

        keeper.setCurrentSource("HCMusicProviderLocal");
        assertSame(local, keeper.getCurrentProvider());
        assertEquals("HCMusicProviderLocal", settings.getString("SettingsKeyMusicSource"));
        local.loadItems(1, 0);
        local.selectTrack(0);
        assertTrue(local.isPlaying());

        keeper.setCurrentSource("HCMusicProviderRadio");
        keeper.pauseAll();
        assertSame(radio, keeper.getCurrentProvider());
        assertFalse(local.isPlaying());
    }

    private static List<String> titles(List<MusicItem> items)
    {
        return items.stream().map(i -> i.title).collect(Collectors.toList());
    }

    /** Lets the loader threads work and runs what they post back to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10))
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
