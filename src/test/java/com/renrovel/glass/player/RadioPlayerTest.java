package com.renrovel.glass.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrovel.glass.model.radio.RadioStation;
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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest
{
    @Test
    public void aStationPlaysFromItsPlaylistShowsTheStreamTitleAndStopsAndAnUnreadableOneFails() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AtomicInteger playlistReads = new AtomicInteger();
        server.createContext("/station.m3u", exchange ->
        {
            send(exchange, (base + "/stream\n").getBytes(StandardCharsets.UTF_8));
            playlistReads.incrementAndGet();
        });
        // A stream with ICY metadata every 16 bytes: 16 bytes of audio, then one 16-byte block.
        server.createContext("/stream", exchange ->
        {
            exchange.getResponseHeaders().add("icy-metaint", "16");
            byte[] meta = Arrays.copyOf("StreamTitle='Road Song';".getBytes(StandardCharsets.UTF_8), 32);
            byte[] body = new byte[16 + 1 + meta.length];
            body[16] = (byte) (meta.length / 16);
            System.arraycopy(meta, 0, body, 17, meta.length);
            send(exchange, body);
        });
        server.start();
        try
        {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/stream"), new ShadowMediaPlayer.MediaInfo(60000, 10));
            RadioPlayer player = new RadioPlayer(RuntimeEnvironment.getApplication());
            player.setCurrentStation(RadioStation.fromString("{\"name\":\"Road FM\",\"url\":\"" + base + "/station.m3u\"}"));

            player.play();
            await(() -> player.getState() == RadioPlayer.PlayState.PLAY && player.getCurrentTag().equals("Road Song"));
            assertTrue(player.isPlaying());

            player.stop();
            assertEquals(RadioPlayer.PlayState.STOP, player.getState());
            assertTrue(!player.isPlaying());

            // Stopped at once, while the playlist is still loading, it stays stopped once the playlist has come.
            player.play();
            player.stop();
            await(() -> playlistReads.get() == 2);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            assertEquals(RadioPlayer.PlayState.STOP, player.getState());

            // A station whose address cannot be read ends in the error state.
            player.setCurrentStation(RadioStation.fromString("{\"url\":\"" + base + "/gone.m3u\"}"));
            player.play();
            await(player::isError);
        }
        finally
        {
            server.stop(0);
        }
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException
    {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** Lets the loader and tag threads work and runs what they post back, with the player's clock. */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }
}
