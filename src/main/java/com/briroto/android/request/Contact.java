package com.briroto.android.request;

import com.briroto.android.api.Sender;
import com.briroto.android.core.ItemList;

/**
 * An address-book entry: a person with the phone numbers, e-mail addresses and identities
 * listed for it. Person implements it.
 */
public interface Contact
{
    long getId();

    String getName();

    String getDisplayName();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getPhone();

    String getCompany();

    String getTitle();

    ItemList<StatusCodeInfo> getEntries();

    Sender getSender();

    String getAddress();

    String getNormalizedAddress();

    String getContact();

    String getNormalizedContact();

    String getNormalizedName();

    String getNormalizedPhone();

    void addEntry(StatusCodeInfo entry);

    int entryCount();
}
