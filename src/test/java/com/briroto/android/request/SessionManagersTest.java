package com.briroto.android.request;

import android.app.Application;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.Editor;
import com.briroto.android.api.EventListener;
import com.briroto.android.b.json.JsonParser;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.VectorList;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagersTest
{
    @Test
    public void listenersOfTheTriggersAndTicketsAreFoundThroughTheRunningSession()
    {
        Application context = RuntimeEnvironment.getApplication();
        Briroto briroto = ApiFactory.createBriroto(context, "briroto.invalid", "key");
        briroto.start();
        EventListener listener = (b, type, code, data) -> { };
        briroto.getLocations().addListener(listener);

        boolean found = false;
        for (Container container : ItemCollector.collectItemsFor((BrirotoSession) briroto, listener)) {
            found |= (container == briroto.getLocations());
        }
        Assert.assertTrue(found);
    }

    @Test
    public void aPersonsAvatarUrlParsesBackToItsId()
    {
        Assert.assertEquals(42L, Person.parseId(ParsedUrl.parse(Person.avatarUrl(42))));
    }

    @Test
    public void aParticipantSetOnTheEditorKeepsItsDisplayName()
    {
        ShareSink member = ModelFactory.createAccountSet();
        member.setName("member-1");
        member.setCardId("Ann");
        Editor editor = ApiFactory.newSlot(1);
        editor.setParticipant(member);
        Assert.assertEquals("Ann", editor.getCurrentStatus().getLinks().get(0).getDisplayName());
    }

    @Test
    public void anExpiredTicketSavedInTheHistoryCacheIsRestored()
    {
        Briroto briroto = ApiFactory.createBriroto(RuntimeEnvironment.getApplication(), "briroto.invalid", "key");
        briroto.start();
        BrirotoSession session = (BrirotoSession) briroto;
        long now = session.getSettingsStore().getTime();
        TicketImpl ticket = new TicketImpl(false);
        ticket.setStart(now - 6 * 3600000L);
        ticket.setEnabledAt(now - 5 * 3600000L, true);
        ticket.markCompleted();
        VectorList<com.briroto.android.api.Ticket> tickets = new VectorList<>();
        tickets.addElement(ticket);

        HistoryCache cache = new HistoryCache();
        cache.attach(session);
        cache.markExpired(new VectorList<>());
        cache.detach(tickets);
        HistoryCache reloaded = new HistoryCache();
        reloaded.attach(session);
        Assert.assertEquals(1, reloaded.expiredTickets.size());
    }

    @Test
    public void anEchoAnsweredOkIsASuccess()
    {
        EchoRequest echo = new EchoRequest(null, "x");
        JsonParser parser = new JsonParser();
        parser.push(echo.createHandler(parser));
        Assert.assertTrue(parser.onKeyName("{\"result\":\"ok\"}"));
        Assert.assertTrue(echo.isOk());
    }

    @Test
    public void aMemberReadWithAnInviterKeepsTheInviter()
    {
        ShareSink member = ModelFactory.createAccountSet();
        GroupJsonReader.readMember(member, JsonUtil.parse("{\"inviter\":{\"id\":\"Ann\"}}"));
        Assert.assertEquals("Ann", member.getPeer().getDisplayName());
    }

    @Test
    public void aStaleSweepOfAFullImageIndexEvictsTheOldestEntry() throws Exception
    {
        Briroto briroto = ApiFactory.createBriroto(RuntimeEnvironment.getApplication(), "briroto.invalid", "key");
        briroto.start();
        BrirotoSession session = (BrirotoSession) briroto;
        PreferenceStore store = HalFactory.openPreferences(RuntimeEnvironment.getApplication(), "ImageCache", false);
        String key = SessionStorage.buildFileName(session.getSessionId(), "image_cache_index_v2");
        Node root = JsonUtil.parse("{\"cleanup\":0,\"index\":[]}");
        for (int i = 0; i < 101; i++) {
            root.get("index").add(JsonUtil.parse("{\"fn\":\"f" + i + "\",\"et\":false}"));
        }
        SessionStorage.writeSession(store, key, root);

        DiskImageCache cache = new DiskImageCache();
        cache.attach(session);
        for (int i = 0; i < 500 && !cache.check(false); i++) {
            Thread.sleep(10);
        }
        cache.detach();
        Assert.assertEquals(100, SessionStorage.readSession(store, key).get("index").size());
    }
}
