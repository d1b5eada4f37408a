package com.briroto.android.devtools;

import android.app.Application;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Briroto;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Node;
import com.briroto.android.hal.BrirotoService;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevToolsTest
{
    @Test
    public void getDocumentOverTheWebSocketIsAnsweredWithTheSessionsDomNodes() throws Exception
    {
        String[] got = converse("{\"id\":7,\"method\":\"DOM.getDocument\"}");

        Assert.assertEquals("Gateway.registerDevice", JsonUtil.parse(got[0]).getString("method"));
        Node response = JsonUtil.parse(got[1]);
        Assert.assertEquals(7, response.getLong("id"));
        Node document = response.getNode("result").getNode("root");
        Assert.assertEquals("#document", document.getString("nodeName"));
        Assert.assertEquals(9, document.getLong("nodeType"));
        Node children = document.getNode("children");
        Assert.assertEquals(3, document.getLong("childNodeCount"));
        Assert.assertEquals("platform_properties", children.getNode(0).getString("nodeName"));
        Assert.assertEquals("users_list", children.getNode(1).getString("nodeName"));
        Assert.assertEquals("recent_tickets", children.getNode(2).getString("nodeName"));
    }

    @Test
    public void anUnknownMethodGetsItsIdBackAndConsoleHelpIsLoggedToTheConsole() throws Exception
    {
        String[] got = converse("{\"id\":9,\"method\":\"Network.enable\"}",
                "{\"id\":10,\"method\":\"Runtime.evaluate\",\"params\":{\"objectGroup\":\"console\",\"expression\":\"help\"}}");

        Node unknown = JsonUtil.parse(got[1]);
        Assert.assertEquals(9, unknown.getLong("id"));
        Assert.assertNull(unknown.getNode("result"));
        Node help = JsonUtil.parse(got[2]);
        Assert.assertEquals("Console.messageAdded", help.getString("method"));
        Assert.assertTrue(help.getNode("params").getNode("message").getString("text").startsWith("Commands:"));
    }

    /** Opens a session, lets its DevTools client connect to a local server and returns what the client sent: its registration, then one reply for each request. */
    private static String[] converse(String... requests) throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        BrirotoService.session = null; // a session another test left running is not this one's
        Briroto briroto = ApiFactory.createBriroto(context, "briroto.invalid", "key");
        briroto.start();

        String[] got = new String[requests.length + 1];
        CountDownLatch done = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            new Thread(() -> {
                try (Socket socket = server.accept())
                {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    handshake(in, out);
                    got[0] = readText(in);
                    for (int i = 0; i < requests.length; i++)
                    {
                        writeText(out, requests[i]);
                        got[i + 1] = readText(in);
                    }
                }
                catch (Exception e)
                {
                    // the caller's assertions report what is missing
                }
                done.countDown();
            }).start();

            DevToolsClient client = DevToolsFactory.create();
            client.addRequest(briroto, "ws://127.0.0.1:" + server.getLocalPort() + "/devtools", null);
            Assert.assertTrue(done.await(20, TimeUnit.SECONDS));
            client.open();
        }
        return got;
    }

    private static void handshake(DataInputStream in, OutputStream out) throws Exception
    {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        while (!request.toString("US-ASCII").endsWith("\r\n\r\n"))
        {
            request.write(in.read());
        }
        String key = request.toString("US-ASCII").split("Sec-WebSocket-Key: ")[1].split("\r\n")[0];
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** Reads one masked client frame. */
    private static String readText(DataInputStream in) throws Exception
    {
        in.readUnsignedByte();
        int length = in.readUnsignedByte() & 0x7F;
        if (length == 126)
        {
            length = in.readUnsignedShort();
        }
        else if (length == 127)
        {
            length = (int) in.readLong();
        }
        byte[] mask = new byte[4];
        in.readFully(mask);
        byte[] data = new byte[length];
        in.readFully(data);
        for (int i = 0; i < length; i++)
        {
            data[i] ^= mask[i % 4];
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static void writeText(OutputStream out, String text) throws Exception
    {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        out.write(new byte[] { (byte) 0x81, (byte) data.length });
        out.write(data);
        out.flush();
    }
}
