package com.briroto.android.websocket;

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

public class WebSocketClientTest
{
    @Test
    public void framesOfThreeHundredBytesUseTheTwoByteLengthAndAreMasked()
    {
        byte[] payload = new byte[300];
        payload[299] = 7;
        byte[] frame = WebSocketFrame.buildFrame(payload, WebSocketFrame.OP_BINARY);
        Assert.assertEquals(4 + 4 + 300, frame.length);
        Assert.assertEquals((byte) 0x82, frame[0]);
        Assert.assertEquals((byte) 0xFE, frame[1]);
        Assert.assertEquals(300, ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF));
        Assert.assertArrayEquals(payload, unmask(frame, 4, 300));
    }

    @Test
    public void textFrameGoesToALocalServerAndItsReplyComesBack() throws Exception
    {
        Events events = run(true);
        Assert.assertTrue(events.opened);
        Assert.assertEquals("hello", events.serverGot);
        Assert.assertEquals("echo:hello", events.text);
        Assert.assertEquals(1000, events.status);
    }

    @Test
    public void wrongAcceptKeyFailsTheHandshake() throws Exception
    {
        Events events = run(false);
        Assert.assertFalse(events.opened);
        Assert.assertEquals(1002, events.status);
    }

    @Test
    public void refusedConnectionReportsAnAbnormalClose() throws Exception
    {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            port = probe.getLocalPort();
        }
        Events events = new Events();
        WebSocketFactory.createWebSocket().connect("ws://127.0.0.1:" + port + "/", events);
        Assert.assertTrue(events.closed.await(10, TimeUnit.SECONDS));
        Assert.assertFalse(events.opened);
        Assert.assertEquals(1006, events.status);
    }

    private static class Events implements WebSocketListener
    {
        final CountDownLatch closed = new CountDownLatch(1);
        volatile boolean opened;
        volatile String text;
        volatile String serverGot;
        volatile int status;

        @Override public void onOpen(WebSocket socket) { opened = true; socket.sendText("hello"); }
        @Override public void onClose(WebSocket socket) { closed.countDown(); }
        @Override public void onText(WebSocket socket, String data) { text = data; }
        @Override public void onBinary(WebSocket socket, byte[] data) { }
        @Override public void onStatus(WebSocket socket, int code) { status = code; }
    }

    /** A one-connection server on 127.0.0.1 that answers the handshake and echoes one text frame. */
    private static Events run(boolean acceptRight) throws Exception
    {
        Events events = new Events();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            Thread thread = new Thread(() -> serve(server, acceptRight, events));
            thread.start();
            WebSocketFactory.createWebSocket().connect("ws://127.0.0.1:" + server.getLocalPort() + "/chat", events);
            Assert.assertTrue(events.closed.await(10, TimeUnit.SECONDS));
            thread.join(10000);
        }
        return events;
    }

    private static void serve(ServerSocket server, boolean acceptRight, Events events)
    {
        try (Socket socket = server.accept())
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            while (!request.toString("US-ASCII").endsWith("\r\n\r\n"))
            {
                request.write(in.read());
            }
            String key = request.toString("US-ASCII").split("Sec-WebSocket-Key: ")[1].split("\r\n")[0];
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((key + (acceptRight ? "258EAFA5-E914-47DA-95CA-C5AB0DC85B11" : "")).getBytes(StandardCharsets.US_ASCII));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (!acceptRight)
            {
                return;
            }
            byte[] header = new byte[6];
            in.readFully(header);
            int length = header[1] & 0x7F;
            byte[] frame = new byte[6 + length];
            System.arraycopy(header, 0, frame, 0, 6);
            in.readFully(frame, 6, length);
            events.serverGot = new String(unmask(frame, 2, length), StandardCharsets.UTF_8);
            byte[] reply = ("echo:" + events.serverGot).getBytes(StandardCharsets.UTF_8);
            out.write(new byte[] { (byte) 0x81, (byte) reply.length });
            out.write(reply);
            out.write(new byte[] { (byte) 0x88, 2, 0x03, (byte) 0xE8 });
            in.read();
        }
        catch (Exception e)
        {
            // the client's assertions report what went wrong
        }
    }

    private static byte[] unmask(byte[] frame, int keyOffset, int length)
    {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
        {
            data[i] = (byte) (frame[keyOffset + 4 + i] ^ frame[keyOffset + (i % 4)]);
        }
        return data;
    }
}
