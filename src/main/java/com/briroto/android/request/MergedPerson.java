/*
 * Combines several Contact records into one Person. Id, names, email, phone and the other identity
 * fields come from the primary contact, while entries, entry count and sender are pooled from
 * every contact merged in. Each merge appends the source to _sources, adds its entry count, keeps
 * the first non-null sender and adds only entries whose kind and value are not already present.
 */
package com.briroto.android.request;

import com.briroto.android.hal.VectorList;

class MergedPerson extends Person
{
    public MergedPerson(Contact primary)
    {
        _primary = primary;
        _count = 0;
        merge(primary);
    }

    /**
     * Merge order sets precedence: when both contacts have a sender, the primary's sender is kept.
     */
    public MergedPerson(Contact primary, Contact secondary)
    {
        _primary = primary;
        _count = 0;
        merge(primary);
        merge(secondary);
    }

    public int entryCount()
    {
        return _count;
    }
    /**
     * Example: merging plain Persons A and then B gives a count of 2, since each reports 1, while
     * merging a MergedPerson adds its own pooled count.
     */
    public void merge(Contact candidate)
    {
        _count += candidate.entryCount();

        if ((null == _sender) && (null != candidate.getSender()))
        {
            _sender = candidate.getSender();
        }
        // Reserves room for the case where every candidate entry is new.
        _entries.ensureCapacity(_entries.length() + candidate.getEntries().length());

        // The first merge copies entries as given, with no de-duplication or sorting. Later merges
        // compare each new entry with all current ones and sort only when at least one entry was
        // added.
        if (_entries.length() > 0)
        {
            boolean added = false;
            int sourceCount = candidate.getEntries().length();
            for (int i = 0; i < sourceCount; ++i)
            {
                StatusCodeInfo newEntry = candidate.getEntries().at(i);
                boolean found = false;
                // targetCount is read again for each new entry, so duplicates within a single
                // candidate are dropped as well.
                int targetCount = _entries.length();
                for (int j = 0; j < targetCount; ++j)
                {
                    StatusCodeInfo oldEntry = _entries.at(j);
                    if (newEntry.getKind() == oldEntry.getKind()
                     && newEntry.getValue().equals(oldEntry.getValue()))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    _entries.addElement(newEntry);
                    added = true;
                }
            }

            if (added)
            {
                sortEntries();
            }
        }
        else
        {
            int sourceCount = candidate.getEntries().length();
            for (int i = 0; i < sourceCount; ++i)
            {
                StatusCodeInfo newEntry = candidate.getEntries().at(i);
                _entries.addElement(newEntry);
            }
        }

        _sources.addElement(candidate);
    }

    public long getId()
    {
        return _primary.getId();
    }
    public String getName()
    {
        return _primary.getName();
    }
    public String getDisplayName()
    {
        return _primary.getDisplayName();
    }
    public String getFirstName()
    {
        return _primary.getFirstName();
    }
    public String getLastName()
    {
        return _primary.getLastName();
    }
    public String getEmail()
    {
        return _primary.getEmail();
    }
    public String getPhone()
    {
        return _primary.getPhone();
    }
    public String getCompany()
    {
        return _primary.getCompany();
    }
    public String getTitle()
    {
        return _primary.getTitle();
    }
    public String getAddress()
    {
        return _primary.getAddress();
    }
    public String getNormalizedAddress()
    {
        return _primary.getNormalizedAddress();
    }
    public String getContact()
    {
        return _primary.getContact();
    }
    public String getNormalizedContact()
    {
        return _primary.getNormalizedContact();
    }
    public String getNormalizedName()
    {
        return _primary.getNormalizedName();
    }
    public String getNormalizedPhone()
    {
        return _primary.getNormalizedPhone();
    }
    /**
     * Adding entries or rebuilding the sender directly does nothing here; entries change only
     * through merge.
     */
    public void addEntry(StatusCodeInfo entry)
    {
    }
    public void buildAddress()
    {
    }

    private Contact _primary;
    private VectorList<Contact> _sources = new VectorList<Contact>();
    private int _count;
}
