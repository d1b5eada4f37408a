package com.briroto.android.sync;

import android.app.Application;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Briroto;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.request.ModelFactory;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest
{
    @Test
    public void aSessionRequestThroughTheQueueIsAnsweredAndTheCompanionsHealthReachesTheSession() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        Briroto briroto = ApiFactory.createBriroto(context, "briroto.invalid", "key");
        briroto.start();
        List<Object[]> events = new ArrayList<>();
        briroto.addListener((b, type, code, data) -> events.add(new Object[] { type, code, data }));

        List<String> companionGot = new ArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            // The companion device: answers the session request, then reports its health.
            Thread companion = new Thread(() -> {
                try (Socket socket = server.accept())
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    companionGot.add(in.readLine());
                    out.println("{\"method\":\"session_response\",\"arguments\":{\"result\":\"ok\"}}");
                    companionGot.add(in.readLine());
                    out.println("{\"method\":\"system_health\",\"arguments\":{\"network\":\"ok\",\"battery\":\"low\"}}");
                }
                catch (Exception e)
                {
                    // the assertions below report what is missing
                }
            });
            companion.start();

            try (Socket socket = new Socket("127.0.0.1", server.getLocalPort()))
            {
                socket.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                MessageSender link = new MessageSender()
                {
                    @Override public void send(Message2 message) { }
                    @Override public void send(Message2 message, Node body) { out.println(JsonUtil.toJson(body)); }
                    @Override public void send(Message2 message, String body) { out.println(body); }
                    @Override public void close(Message2 message) { out.close(); }
                };

                CommandChannel queue = ObjectFactory.createCommandQueue();
                Message2 message = ObjectFactory.createSession("companion", 0);
                queue.addListener(briroto);
                queue.setResponder(link);
                queue.sendRequest(message);
                queue.dispatchCommand("session_request", null);

                queue.sendRequestWithId(message, in.readLine());
                Assert.assertEquals(1.6, message.getPayload().getVersion(), 0.0);
                queue.sendRequestWithId(message, in.readLine());
            }
            companion.join(10000);
        }

        Node request = JsonUtil.parse(companionGot.get(0));
        Assert.assertEquals("session_request", request.getString("method"));
        Assert.assertEquals("1.6", request.getNode("arguments").getString("version"));
        Assert.assertEquals("session_init", JsonUtil.parse(companionGot.get(1)).getString("method"));
        Object[] health = events.get(events.size() - 1);
        Assert.assertEquals(2, health[0]);
        Assert.assertEquals(512, health[1]);
        Assert.assertEquals("low", ((Node) health[2]).getString("battery"));
    }

    @Test
    public void beforeTheHandshakeOnlySessionCommandsAreKnownAndATooNewVersionIsRefusedAndClosed()
    {
        Briroto briroto = ApiFactory.createBriroto(RuntimeEnvironment.getApplication(), "briroto.invalid", "key");
        briroto.start();
        List<String> sent = new ArrayList<>();
        MessageSender link = new MessageSender()
        {
            @Override public void send(Message2 message) { sent.add("unhandled"); }
            @Override public void send(Message2 message, Node body) { sent.add(JsonUtil.toJson(body)); }
            @Override public void send(Message2 message, String body) { sent.add(body); }
            @Override public void close(Message2 message) { sent.add("closed"); }
        };
        CommandChannel queue = ObjectFactory.createCommandQueue();
        Message2 message = ObjectFactory.createSession("companion", 0);
        queue.addListener(briroto);
        queue.setResponder(link);
        queue.sendRequest(message);

        queue.sendRequestWithId(message, "{\"method\":\"system_health\",\"arguments\":{\"network\":\"ok\"}}");
        Assert.assertEquals("unhandled", sent.get(0));

        queue.sendRequestWithId(message, "{\"method\":\"session_request\",\"arguments\":{\"version\":\"2.0\"}}");
        Node refusal = JsonUtil.parse(sent.get(1));
        Assert.assertEquals("session_response", refusal.getString("method"));
        Assert.assertEquals("failure", refusal.getNode("arguments").getString("result"));
        Assert.assertEquals("version_not_supported", refusal.getNode("arguments").getString("reason"));
        Assert.assertEquals("closed", sent.get(2));
        Assert.assertEquals(0.0, message.getPayload().getVersion(), 0.0);
    }

    @Test
    public void aTicketWithoutInvitesReadsBackWhatWasWritten()
    {
        com.briroto.android.request.Ticket sent = ModelFactory.createTicket(false);
        sent.setToken("app");
        Node body = Builder.newNode(2);
        TicketCodec.writeTicket(sent, body);

        com.briroto.android.request.Ticket read = ModelFactory.createTicket(false);
        Assert.assertNull(TicketCodec.readTicket(read, body));
        Assert.assertEquals("app", read.getToken());
    }

    @Test
    public void aTicketWhoseDestinationHasNoNameReadsBackItsDestination()
    {
        Assert.assertEquals(1.5, readBack(ApiFactory.newLocation(1.5, 2.5, null)).getLatitude(), 0.0);
    }

    @Test
    public void aTicketsNamedDestinationReadsBack()
    {
        Assert.assertEquals("Home", readBack(ApiFactory.newLocation(1.5, 2.5, "Home")).getName());
    }

    /** Writes a ticket heading to the destination and returns the destination read back from it. */
    private static com.briroto.android.api.Destination readBack(com.briroto.android.api.Destination destination)
    {
        com.briroto.android.request.Ticket sent = ModelFactory.createTicket(false);
        sent.setDest(destination);
        Node body = Builder.newNode(2);
        TicketCodec.writeTicket(sent, body);

        com.briroto.android.request.Ticket read = ModelFactory.createTicket(false);
        Assert.assertNull(TicketCodec.readTicket(read, body));
        return read.getTarget();
    }

    @Test
    public void aPairingResponseReachesTheListenersWithItsStateAsAValue()
    {
        List<Object> events = new ArrayList<>();
        List<String> sent = new ArrayList<>();
        CommandChannel queue = handshakenQueue(events, sent);
        queue.sendRequestWithId(queue.findCommand("companion"), "{\"method\":\"pairing_response\",\"arguments\":{\"code\":\"42\",\"action\":\"declined\"}}");

        com.briroto.android.core.Collection2<?> result = (com.briroto.android.core.Collection2<?>) events.get(events.size() - 1);
        Assert.assertEquals("42", result.at(0));
        Assert.assertEquals(2L, ((Node) result.at(1)).getLongValue());
    }

    @Test
    public void aFavoritesListLeavesOutATicketThatFailsToRead()
    {
        List<Object> events = new ArrayList<>();
        CommandChannel queue = handshakenQueue(events, new ArrayList<>());
        queue.sendRequestWithId(queue.findCommand("companion"), "{\"method\":\"phone_favorites_list\",\"body\":[{\"message\":\"Home\",\"invites\":[]},{\"message\":\"Work\"}]}");

        com.briroto.android.core.Collection2<?> tickets = (com.briroto.android.core.Collection2<?>) events.get(events.size() - 1);
        Assert.assertEquals(1, tickets.size());
    }

    @Test
    public void aStopSharingToCardFailureIsSentWithItsReason()
    {
        List<String> sent = new ArrayList<>();
        CommandChannel queue = handshakenQueue(new ArrayList<>(), sent);
        queue.dispatchCommand("stop_sharing_to_card_response", CommandArgs.listOf(Builder.create("invalid_access")));

        Node reply = JsonUtil.parse(sent.get(sent.size() - 1));
        Assert.assertEquals("failed", reply.getNode("body").getString("result"));
        Assert.assertEquals("invalid_access", reply.getNode("body").getString("reason"));
    }

    /** A queue past the handshake (version 1.6), whose events and sent lines are kept. */
    private static CommandChannel handshakenQueue(List<Object> events, List<String> sent)
    {
        Briroto briroto = ApiFactory.createBriroto(RuntimeEnvironment.getApplication(), "briroto.invalid", "key");
        briroto.start();
        briroto.addListener((b, type, code, data) -> events.add(data));
        MessageSender link = new MessageSender()
        {
            @Override public void send(Message2 message) { }
            @Override public void send(Message2 message, Node body) { sent.add(JsonUtil.toJson(body)); }
            @Override public void send(Message2 message, String body) { sent.add(body); }
            @Override public void close(Message2 message) { }
        };
        CommandChannel queue = ObjectFactory.createCommandQueue();
        Message2 message = ObjectFactory.createSession("companion", 0);
        queue.addListener(briroto);
        queue.setResponder(link);
        queue.sendRequest(message);
        queue.sendRequestWithId(message, "{\"method\":\"session_response\",\"arguments\":{\"result\":\"ok\"}}");
        return queue;
    }
}
