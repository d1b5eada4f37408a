/*
 * Favorites store for a session that is at once an InvitationHandler, a Container and an
 * api.TicketCollection. Its abstract members keep a draft ticket and an ordered favorites list
 * with index-based removal, moves and inserts, and they load, rebase and version a persisted blob.
 * The default methods map the other interfaces' names onto these, so an implementer writes only
 * the abstract ones.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.InvitationHandler;
import com.briroto.android.core.Node;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.core.Collection2;
import java.util.Enumeration;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Container;
import com.briroto.android.api.Ticket;

public interface InvitationSink extends InvitationHandler, Container, com.briroto.android.api.TicketCollection
{
    /**
     * addEntry, setSession, setTitle, removeTitle and reset are aliases that forward their
     * arguments unchanged to rebaseOperations, setOwner, load, setBlobVersion and remove
     * respectively.
     */
    default void addEntry(Node data, String key, long time) { rebaseOperations(data, key, time); }

    default void setSession(Briroto briroto) { setOwner(briroto); }

    default void setTitle(ContextHolder taskRunner, String title) { load(taskRunner, title); }

    default void removeTitle(String key) { setBlobVersion(key); }

    default void reset() { remove(); }

    void setOwner(Briroto owner);

    Ticket getDraft();

    void setDraft(Ticket ticket);

    Collection2<Ticket> getFavorites();

    void addFavorite(Ticket ticket);

    Ticket findFavorite(Ticket target);

    boolean hasFavorite(Ticket target);

    void removeFavoriteAt(int index);

    void removeFavorite(Ticket target);

    void moveFavorite(int index, int newPosition);

    void insertFavorite(Ticket ticket, int slot);

    void rebaseOperations(Node blob, String newVersion, long operation);

    void setBlobVersion(String version);

    void load(ContextHolder contextHolder, String userId);

    /**
     * The argument-free remove is distinct from the default remove(Ticket) below, which goes to
     * removeFavorite.
     */
    void remove();

    /**
     * api.TicketCollection names for the favorites: the selected ticket is the draft, an index is
     * removed, and replace returns the stored favorite equal to the given ticket.
     */
    default Ticket getTicket() { return getDraft(); }
    default void setSelected(Ticket selected) { setDraft(selected); }
    default void setIndex(int index) { removeFavoriteAt(index); }
    default void move(int from, int to) { moveFavorite(from, to); }
    default void add(Ticket ticket) { addFavorite(ticket); }
    default void insert(Ticket ticket, int position) { insertFavorite(ticket, position); }
    default Collection2<Ticket> getList() { return getFavorites(); }
    default void remove(Ticket ticket) { removeFavorite(ticket); }
    default Ticket replace(Ticket ticket) { return findFavorite(ticket); }
    default boolean contains(Ticket ticket) { return hasFavorite(ticket); }
}
