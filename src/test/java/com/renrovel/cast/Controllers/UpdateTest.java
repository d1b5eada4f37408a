package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ViewFlipper;

import com.dorbevan.mirror.minirom.tools.MD5Util;
import com.dorbevan.mirror.minirom.upgrade.rom.RomUpgradeInfo;
import com.lanrovio.lejaproject.LejaProjectManager;
import com.lanrovio.lejaproject.UsbHud;
import com.renrovel.cast.Controllers.update.UpdateCastController;
import com.renrovel.cast.android.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import objc.HWDatabase.jni.Databases;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest
{
    /** The settings' upgrade row opens the update: it downloads from the local server, and "Install now" puts it on the HUD. */
    @Test
    public void theFirmwareUpdateDownloadsAndInstallsOnTheHud() throws Exception
    {
        HCSplashControllerTest.launchSplash();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("rom/" + RomUpgradeInfo.ROM_UPGRADE_CONFIG));
            zip.write("ver=HUD_V3_1\n".getBytes());
            zip.putNextEntry(new ZipEntry("rom/" + RomUpgradeInfo.ROM_UPGRADE_IIMG));
            zip.write(new byte[20000]);
        }
        byte[] rom = zipped.toByteArray();
        File romFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rom.zip");
        Files.write(romFile.toPath(), rom);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] query = ("{\"liteRomVer\":\"HUD_V3_1\",\"url\":\"" + base + "/rom.zip\",\"md5\":\"" + MD5Util.getFileMD5(romFile)
                + "\",\"updateZipName\":\"rom.zip\",\"size\":" + rom.length + "}").getBytes();
        server.createContext("/query", e -> { e.sendResponseHeaders(200, query.length); try (OutputStream o = e.getResponseBody()) { o.write(query); } });
        server.createContext("/rom.zip", e -> { e.sendResponseHeaders(200, rom.length); try (OutputStream o = e.getResponseBody()) { o.write(rom); } });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("FirmwareServerUrl", base + "/query").commit();
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(Databases.open(1));
        settings.setString("CURRENT_FIRMWARE_VERSION", "HUD_V2_9");
        settings.setBoolean("IS_FIRMWARE_UPDATE_SKIPPED", true);
        HCApplication.instance.getDataContext().putObject("Settings", settings);
        LejaProjectManager projection = UsbHud.plugIn(RuntimeEnvironment.getApplication());
        try {
            HCCoreAppActivity host = Screens.host();
            HashMap<String, Object> params = new HashMap<>();
            params.put("firmwaremanager", host.getDataContext().get("FimrwareManager"));
            host.onActionWithData(UpdateCastController.TAG, params);
            shadowOf(Looper.getMainLooper()).idle();
            ViewFlipper flipper = host.findViewById(R.id.update_firmware_view_flipper);
            await(() -> flipper.getDisplayedChild() == 1);
            Screens.shot(host, "update");

            host.findViewById(R.id.update_firmware_now_btn).performClick();
            await(() -> !settings.getPropertyRecord("IS_FIRMWARE_UPDATE_SKIPPED").getBooleanValue());
            assertTrue(settings.getPropertyRecord("HAS_CASHED_UPDATE").getBooleanValue());
            // Finished, the screen closes itself.
            await(() -> host.getSupportFragmentManager().findFragmentByTag(UpdateCastController.TAG) == null);
            // Closing after the finished install does not record the update as skipped.
            assertFalse(settings.getPropertyRecord("IS_FIRMWARE_UPDATE_SKIPPED").getBooleanValue());
        } finally {
            server.stop(0);
            UsbHud.unplug(RuntimeEnvironment.getApplication(), projection);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
