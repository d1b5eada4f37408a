package com.lanrovio.lejaproject.wireless;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpSenderTest
{
    @Test
    public void anUnreachableHudIsReportedAsASendErrorOnly() throws Exception
    {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = closed.getLocalPort();
        }
        final List<String> calls = new ArrayList<>();
        IWirelessConnectObserver observer = new IWirelessConnectObserver()
        {
            public void onUdpSendError() {}
            public void onUdpReceiveError() {}
            public void onTcpConnected() { calls.add("connected"); }
            public void onTcpSendError() { calls.add("error"); }
            public void onTcpSenderClosed() { calls.add("closed"); }
            public void onUdpResponse(String ip, boolean bSuccess) {}
            public void onOpenApFailed() {}
        };
        TcpSender sender = new TcpSender(observer, "127.0.0.1", port, new ArrayList<byte[]>());
        sender.start();
        sender.join(10000);
        assertEquals(List.of("error"), calls);
    }
}
