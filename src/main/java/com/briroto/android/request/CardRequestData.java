package com.briroto.android.request;

import com.briroto.android.api.Identity;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.ItemList;
import com.briroto.android.hal.VectorList;

/**
 * Plain record behind UserSink; names of getters and fields do not line up, e.g. getUrl returns
 * type and getCaption returns value.
 */
class CardRequestData implements UserSink {
    public CardRequestData(int state) {
        this.state = state;
        // A zero timestamp makes getUpdatedAt never newer than a ticket time, so isRequestOutdated
        // reports false for such a record.
        this.timestamp = 0;
    }

    @Override
    public int getCount() { return this.state; }
    @Override
    public String getKey() { return this.token; }

    @Override
    public Ticket getPoint() { return this.card; }
    @Override
    public String getUrl() { return this.type; }
    @Override
    public com.briroto.android.core.Collection2<com.briroto.android.api.Peer> getLinks() { return this.entries; }

    @Override
    public String getCaption() { return this.value; }
    @Override
    public String getBody() { return this.name; }
    @Override
    public String getFooter() { return this.id; }
    @Override
            public long getUpdatedAt() { return this.timestamp; }

    // Allow setting fields.
    @Override
    public void setName(String name) { this.name = name; }
    @Override
    public void setId(String id) { this.id = id; }
    @Override
    public void setCard(Share card) { this.card = card; }
    @Override
    public void setToken(String token) { this.token = token; }
    @Override
    public void setType(String type) { this.type = type; }
    @Override
    public void addEntry(com.briroto.android.api.Peer identity) {
        // The list is created lazily, so getLinks returns null until the first entry is added.
        if (null == entries) {
            entries = new VectorList<>();
        }
        entries.addElement(identity);
    }
    @Override
    public void setValue(String value) { this.value = value; }
    @Override
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    @Override
    public void setOwnerIdentity(com.briroto.android.core.Primitive id) { addEntry((com.briroto.android.api.Peer)id); }
    @Override
    public void setPhone(String phone) { setId(phone); }
    @Override
    public void setEmail(String email) { setValue(email); }
    @Override
    public void setTicket(TicketEntry ticket) { setCard((Share)ticket); }
    @Override
    public void setUrl(String url) { setType(url); }
    @Override
    public void setCode(String code) { setToken(code); }

    private String name;
    private String id;
    private String value;

    private String token;

    private String type;
    private Share card;
    private VectorList<com.briroto.android.api.Peer> entries;

    private int state;
    private long timestamp;
}
