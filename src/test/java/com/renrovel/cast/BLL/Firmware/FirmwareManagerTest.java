package com.renrovel.cast.BLL.Firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorbevan.mirror.minirom.tools.MD5Util;
import com.dorbevan.mirror.minirom.upgrade.rom.RomUpgradeInfo;
import com.dorbevan.mirror.minirom.upgrade.rom.RomUpgradeManager;
import com.lanrovio.lejaproject.LejaProjectManager;
import com.lanrovio.lejaproject.UsbHud;
import com.renrovel.cast.Controllers.HCApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import objc.HWDatabase.jni.Databases;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private static void serve(HttpServer server, String path, byte[] body)
    {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
    }

    @Test
    public void aNewerFirmwareIsOfferedDownloadedUnzippedAndInstalledOnTheHud() throws Exception
    {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped))
        {
            zip.putNextEntry(new ZipEntry("rom/" + RomUpgradeInfo.ROM_UPGRADE_CONFIG));
            zip.write("ver=HUD_V3_1\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("rom/" + RomUpgradeInfo.ROM_UPGRADE_IIMG));
            zip.write(new byte[20000]);
        }
        byte[] rom = zipped.toByteArray();
        File romFile = new File(app.getCacheDir(), "rom.zip");
        Files.write(romFile.toPath(), rom);
        // The upgrade server runs on this machine; its address is the setting.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve(server, "/query", ("{\"liteRomVer\":\"HUD_V3_1\",\"url\":\"" + base + "/rom.zip\",\"md5\":\"" + MD5Util.getFileMD5(romFile)
                + "\",\"updateZipName\":\"rom.zip\",\"size\":" + rom.length + "}").getBytes(StandardCharsets.UTF_8));
        serve(server, "/rom.zip", rom);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FirmwareServerUrl", base + "/query").commit();
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(Databases.open(1));
        settings.setString("CURRENT_FIRMWARE_VERSION", "HUD_V2_9");
        HCApplication.instance.getDataContext().putObject("Settings", settings);

        LejaProjectManager projection = UsbHud.plugIn(app);

        FirmwareManager manager = (FirmwareManager) HCApplication.instance.getDataContext().get("FimrwareManager");
        List<String> steps = new ArrayList<>();
        FirmwareListener listener = new FirmwareListener()
        {
            @Override public void onDownloadProgress(int progress, int downloaded, int total) { if (!steps.contains("progress")) steps.add("progress"); }
            @Override public void onError(Exception e) { steps.add("error " + e.getMessage()); }
            @Override public void onDownloadFinished() { steps.add("downloaded"); }
            @Override public void onUnzipFinished() { steps.add("unzipped"); }
            @Override public void onInstallStarted() { if (!steps.contains("installing")) steps.add("installing"); }
            @Override public void onInstallFinished() { steps.add("installed"); }
        };
        try
        {
            manager.isUpdateAvailable();
            await(manager::isUpdateAvailable);
            manager.downloadFirmware(listener);
            await(() -> steps.contains("unzipped") || steps.toString().contains("error"));
            manager.installPending(listener);
            await(() -> steps.contains("installed") || steps.toString().contains("error"));
        }
        finally
        {
            server.stop(0);
            UsbHud.unplug(app, projection);
        }
        assertEquals(List.of("progress", "downloaded", "unzipped", "installing", "installed"), steps);
    }

    @Test
    public void anOlderFirmwareOnTheServerIsNotOfferedOverTheOneTheHudRuns() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve(server, "/query", ("{\"liteRomVer\":\"HUD_V2_9\",\"url\":\"" + base + "/rom.zip\",\"updateZipName\":\"rom.zip\"}")
                .getBytes(StandardCharsets.UTF_8));
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FirmwareServerUrl", base + "/query").commit();
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(Databases.open(1));
        settings.setString("CURRENT_FIRMWARE_VERSION", "HUD_V3_1");
        HCApplication.instance.getDataContext().putObject("Settings", settings);
        // As in a freshly started app, the server has not been asked yet (the upgrade manager is shared).
        RomUpgradeManager upgrades = RomUpgradeManager.getInstance();
        ReflectionHelpers.setField(upgrades, "mInfo", null);

        FirmwareManager manager = (FirmwareManager) HCApplication.instance.getDataContext().get("FimrwareManager");
        try
        {
            manager.isUpdateAvailable();
            await(() -> upgrades.getRomUpgradeinfo() != null);
            assertEquals("HUD_V2_9", upgrades.getRomUpgradeinfo().getmVersion());
            assertFalse(manager.isUpdateAvailable());
        }
        finally
        {
            server.stop(0);
            ReflectionHelpers.setField(upgrades, "mInfo", null);
        }
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
