package com.dorbevan.mirror.minirom.upgrade.rom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorbevan.mirror.minirom.tools.MD5Util;
import com.lanrovio.lejaproject.LejaProjectManager;
import com.lanrovio.lejaproject.UsbHud;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RomUpgradeManagerTest
{
    private static void addStored(ZipOutputStream zip, String name, byte[] data) throws Exception
    {
        ZipEntry entry = new ZipEntry("rom/" + name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void upgradeGoesFromQueryThroughDownloadAndUnzipToThePush() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        byte[] config = "ver=HUD_V3_1\n".getBytes(StandardCharsets.UTF_8);
        byte[] image = new byte[40000];
        new Random(7).nextBytes(image);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped))
        {
            addStored(zip, RomUpgradeInfo.ROM_UPGRADE_CONFIG, config);
            addStored(zip, RomUpgradeInfo.ROM_UPGRADE_IIMG, image);
        }
        byte[] rom = zipped.toByteArray();
        File romFile = new File(app.getCacheDir(), "rom.zip");
        Files.write(romFile.toPath(), rom);

        // The upgrade server runs on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String query = "{\"liteRomVer\":\"HUD_V3_1\",\"url\":\"" + base + "/rom.zip\",\"md5\":\""
                + MD5Util.getFileMD5(romFile) + "\",\"updateZipName\":\"rom.zip\",\"size\":" + rom.length + "}";
        server.createContext("/query", exchange -> {
            byte[] body = query.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.createContext("/rom.zip", exchange -> {
            exchange.sendResponseHeaders(200, rom.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(rom);
            }
        });
        server.start();

        // The HUD is plugged in over USB.
        LejaProjectManager projection = UsbHud.plugIn(app);
        assertTrue(projection.isConnected());

        // The steps are chained from the manager's messages, as the update screen does.
        final RomUpgradeManager manager = RomUpgradeManager.getInstance();
        final int[] last = {-1, 0};
        manager.setHandler(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                last[0] = msg.what;
                last[1] = msg.arg1;
                if (msg.what == 2)
                {
                    manager.setRomUpgradeInfo();
                    manager.download(app);
                }
                else if (msg.what == 5)
                {
                    manager.unZip();
                }
                else if (msg.what == 8)
                {
                    manager.pushFilse();
                }
            }
        });
        manager.setUrl(base + "/query");
        manager.getRomUpgradeInfo("HUD_V2_9");
        for (int i = 0; i < 200 && last[0] != 11 && last[0] != 0; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        assertEquals(11, last[0]);
        assertTrue(RomUpgradeInfo.compareRomVersion(manager.getRomUpgradeinfo(), "HUD_V2_9"));

        // The HUD received config.txt as type 5 frames, then update.img as type 6 frames.
        ByteArrayOutputStream[] received = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        File link = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
        try (DataInputStream in = new DataInputStream(new FileInputStream(link)))
        {
            while (in.available() > 0)
            {
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readInt();
                in.readFully(payload);
                if (type == 5 || type == 6)
                {
                    received[type - 5].write(payload);
                }
            }
        }
        assertArrayEquals(config, received[0].toByteArray());
        assertArrayEquals(image, received[1].toByteArray());
        UsbHud.unplug(app, projection);
    }

    @Test
    public void aPackageWhoseMd5DiffersIsRejected() throws Exception
    {
        File rom = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rom.zip");
        Files.write(rom.toPath(), "not the firmware".getBytes(StandardCharsets.UTF_8));
        RomUpgradeInfo info = RomUpgradeInfo.parser("{\"liteRomVer\":\"HUD_V3_1\",\"url\":\"http://127.0.0.1/rom.zip\","
                + "\"md5\":\"" + MD5Util.getFileMD5(rom) + "\",\"updateZipName\":\"rom.zip\"}");
        info.mTmpFile = rom.getPath();
        RomUpgradeManager manager = new RomUpgradeManager();
        assertTrue(manager.checkFile(info));
        Files.write(rom.toPath(), "tampered firmware".getBytes(StandardCharsets.UTF_8));
        assertFalse(manager.checkFile(info));
    }
}
