package com.lanrovio.lejaproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WirelessManagerTest.ShadowHotspotOn.class)
public class WirelessManagerTest
{
    /** The phone's hotspot is already up. */
    @Implements(WifiManager.class)
    public static class ShadowHotspotOn extends ShadowWifiManager
    {
        @Implementation
        protected int getWifiApState()
        {
            return WifiApHelper.WIFI_AP_STATE_ENABLED;
        }
    }

    /** The system asks the user for the accessory; the requests are counted. */
    @Implements(UsbManager.class)
    public static class ShadowUsbAsking extends ShadowUsbManager
    {
        static int asked;

        @Implementation
        protected void requestPermission(UsbAccessory accessory, PendingIntent intent)
        {
            asked++;
        }
    }

    /** The view to project, drawing itself into a bitmap. */
    static class ProjectedView extends View implements LejaProjectManager.IView4Project
    {
        ProjectedView(Application app)
        {
            super(app);
        }

        @Override
        public Bitmap getBitmap()
        {
            return Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
        }
    }

    @Test
    public void projectedFramesReachTheHudOverTcp() throws Exception
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The HUD is played by sockets on this machine: it answers discovery over UDP and then
        // takes the frames over TCP.
        try (ServerSocket hud = new ServerSocket(0, 1, loopback); DatagramSocket hudUdp = new DatagramSocket(0, loopback))
        {
            WirelessManager.TCP_PORT = hud.getLocalPort();
            try (DatagramSocket free = new DatagramSocket(0, loopback))
            {
                WirelessManager.UDP_IN_PORT = free.getLocalPort();
            }
            Application app = RuntimeEnvironment.getApplication();
            ProjectionReset.reset();
            LejaProjectManager.init(app, true);
            LejaProjectManager manager = LejaProjectManager.getInstance();
            manager.setView2Project(new ProjectedView(app));
            manager.setSend(true);
            manager.start();

            hud.setSoTimeout(200);
            Socket link = null;
            byte[] answer = "HUD-01-READY".getBytes();
            for (int i = 0; i < 100 && link == null; i++)
            {
                hudUdp.send(new DatagramPacket(answer, answer.length, loopback, WirelessManager.UDP_IN_PORT));
                try
                {
                    link = hud.accept();
                }
                catch (SocketTimeoutException e)
                {
                    // not yet discovered
                }
            }
            assertNotNull(link);
            link.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(link.getInputStream());
            assertEquals(1, in.readInt());
            int length = in.readInt();
            assertEquals(length, in.readInt());
            byte[] jpeg = new byte[length];
            in.readFully(jpeg);
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, length);
            // Frames are scaled to the HUD's screen.
            assertEquals(480, frame.getWidth());
            assertEquals(240, frame.getHeight());
            assertTrue(manager.isConnected());
            link.close();
            manager.stop();
        }
    }

    /** The HUD answers a tagged frame; its listener gets what follows the tag. */
    @Test
    public void aTaggedReplyReachesItsListenerWithoutTheTag() throws Exception
    {
        BlockingQueue<byte[]> wire = new LinkedBlockingQueue<>();
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        AOAHelper hud = new AOAHelper(RuntimeEnvironment.getApplication())
        {
            @Override public boolean send(byte[] buffer, int count) { return wire.add(new byte[] {0, 0, 0, 7, 'o', 'k'}); }
            @Override public byte[] readSyncFromUSB() { return wire.poll(); }
        };
        AoaChannelManager channel = new AoaChannelManager();
        channel.setAoaHelper(hud);
        channel.sendByTag(7, new byte[] {1}, false, new AoaChannelManager.IAOAChannelInterface()
        {
            @Override public void onResponse(byte[] reply) { received.add(reply); }
            @Override public void onClosed() {}
            @Override public void onError() {}
        });
        byte[] reply = received.poll(5, TimeUnit.SECONDS);
        channel.setAoaHelper(null);
        assertArrayEquals(new byte[] {'o', 'k'}, reply);
    }

    /** The HUD answers a frame sent over USB; the sender hears the reply's type and length. */
    @Test
    public void aUsbReplyReachesItsSenderWithItsType() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        LejaProjectManager projection = UsbHud.plugIn(app);
        BlockingQueue<int[]> replies = new LinkedBlockingQueue<>();
        try
        {
            assertTrue(projection.sendDataByType(3, new byte[] {5}, 1, 1, new LejaProjectManager.SendCB()
            {
                // A read that finds no reply yet reports -1 bytes.
                @Override public void onRespose(int type, byte[] orignal_buf, int ndata) { if (ndata > 0) replies.add(new int[] {type, ndata}); }
                @Override public void onError() {}
                @Override public void onFinish() {}
            }));
            File link = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
            try (FileOutputStream hud = new FileOutputStream(link, true))
            {
                hud.write(new byte[] {0, 0, 0, 3, 0, 0, 0, 1, 0, 0, 0, 1, 9});
            }
            assertArrayEquals(new int[] {3, 13}, replies.poll(5, TimeUnit.SECONDS));
        }
        finally
        {
            UsbHud.unplug(app, projection);
        }
    }

    /** The HUD is plugged in and the user denies it to the app: the app does not ask again at once. */
    @Test
    @Config(shadows = ShadowUsbAsking.class)
    public void aDeniedHudIsNotAskedForAgain() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).setAttachedUsbAccessory(UsbHud.HUD);
        ShadowUsbAsking.asked = 0;
        ProjectionReset.reset();
        LejaProjectManager.init(app, false);
        LejaProjectManager.getInstance().start();
        // The link asks once the USB state reports the cable connected.
        for (int i = 0; i < 100 && ShadowUsbAsking.asked == 0; i++)
        {
            app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        app.sendBroadcast(new Intent("org.ammlab.android.app.helloadk.action.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_ACCESSORY, UsbHud.HUD).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowUsbAsking.asked);
    }
}
