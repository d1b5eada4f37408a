package com.briroto.android.sync;

import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.LocationProvider2;
import com.briroto.android.hal.Timer2;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.Session;

/*
 * Listens for timer events and queues up calendar messages.
 */
class TicketSyncTask implements Timer2 {
    private MessageSender transport;
    private Message2 session;
    private BrirotoSession ticket;
    private LocationProvider2 request;

    private TicketSyncTask(MessageSender transport_, Message2 session_, BrirotoSession ticket_, LocationProvider2 request_) {
        transport = transport_;
        session = session_;
        ticket = ticket_;
        request = request_;
    }

    /**
     * A provider is built from the configured name and registered with this task. It is stopped at
     * once, so nothing is collected until setTask restarts it.
     */
    public static void start(MessageSender transport_, Message2 session_, BrirotoSession ticket_) {
        LocationProvider2 request = HalFactory.createCalendarProvider(ticket_.getContextHolder().getContext());
        TicketSyncTask task = new TicketSyncTask(transport_, session_, ticket_, request);
        request.requestUpdates(task, ticket_.getListener());
        request.stop();
    }

    /**
     * 16 h = 57,600,000 ms; the int product fits without overflow.
     */
    @Override
    public long getTime() {
        // 16 hours.
        return 16 * 60 * 60 * 1000;
    }

    /**
     * 1 h = 3,600,000 ms.
     */
    @Override
    public long getElapsed() {
        // 1 hour.
        return 60 * 60 * 1000;
    }

    @Override
    public void setTask(LocationProvider2 trans) {
        // Updates are read before the provider restarts.
        VectorList<Session> records = request.getUpdates();
        request.start();

        // A null or empty list sends nothing.
        if (records != null && records.size() != 0) {
            new CalendarEventsCommand().sendRequest(transport, session, CommandArgs.listOf(ticket, records));
        }
    }
}
