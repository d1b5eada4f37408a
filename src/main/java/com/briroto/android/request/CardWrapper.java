package com.briroto.android.request;

import com.briroto.android.api.Participant2;
import com.briroto.android.api.Editor;
import com.briroto.android.api.Status2;
import com.briroto.android.api.Ticket;

/**
 * Editor facade that fills a CardRequestData and exposes it as the current status.
 */
class CardWrapper implements Editor {

    public CardWrapper(int count) {
        data = new CardRequestData(count);
    }

    @Override
    public void setPoint(Ticket point) {
        // Only Share tickets can be stored; another Ticket type throws ClassCastException.
        data.setCard((Share)point);
    }

    @Override
    public void setParticipant(Participant2 p) {
        // A null member adds nothing; each non-null call appends another entry.
        if (p != null) {
            TicketProperties contact = ModelFactory.createCardTypeInfo();
            contact.setOwnerName(p.getDisplayName());
            contact.setOwnerPhone(p.getAddress());
            data.addEntry(contact);
        }
    }

    @Override
    public void setKey(String key) {
        data.setValue(key);
    }

    @Override
    public Status2 getCurrentStatus() {
        return data;
    }

    private UserSink data;
}
