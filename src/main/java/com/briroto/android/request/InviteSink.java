/*
 * Mutable invite details. It has setters for its identifying and descriptive strings and readers
 * for locale, zone, region and currency. Options and places are held as Nodes, with places looked
 * up by key, and an item list is emptied by clearItems and grown by addItem.
 */
package com.briroto.android.request;

import com.briroto.android.api.InviteDetails;
import com.briroto.android.core.Node;
import com.briroto.android.core.ItemList;

public interface InviteSink extends InviteDetails
{
    void setOwner(String id);

    void setSource(Node source);

    void setSubject(String subject);

    void setKey(String key);

    void clear();

    void setTarget(String target);

    String getLocale();

    String getZone();

    String getRegion();

    String getCurrency();

    com.briroto.android.core.Collection2<Node> getOptions();

    Node getPlaceAt(String key);

    void setId(String id);

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setKind(String kind);

    void clearItems();

    void addItem(Node item);
}
