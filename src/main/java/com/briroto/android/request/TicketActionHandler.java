package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.ActiveItem;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.IntentLauncher;
import com.briroto.android.hal.IntentSpec;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

/**
 * Controller over the share-provider datapoints built when a started session is attached; every
 * lookup answers false or null until attach has run.
 */
class TicketActionHandler implements CardController
{
    public TicketActionHandler()
    {
        _listeners = new CommonSink(StringUtil.staticString("Ticket"));
    }

    @Override
    public Collection2<ActiveItem> getItems()
    {
        return _tickets;
    }

    @Override
    public boolean addItem(ActiveItem item)
    {
        if ((null == _owner) || (null == item))
        {
            return false;
        }

        // Callers must pass a ShareProvider, since the cast throws ClassCastException for any
        // other ActiveItem.
        ShareProvider provider = (ShareProvider)item;
        IntentSpec intent = HalFactory.createIntent();
        intent.setPackage(provider.getTitle());
        intent.setData(provider.getSubtitle());
        // Availability is judged by the launcher using the title as package name and the subtitle
        // as URI.
        return _launcher.isInstalled(intent);
    }

    @Override
    public boolean removeItem(ActiveItem item)
    {
        // For sanity
        if ((null == _owner) || (null == item))
        {
            return false;
        }

        // Make sure that other datapoints exist
        ShareProvider provider = (ShareProvider)item;
        // A provider is rejected only when both title and icon URL are empty; either one alone is
        // enough.
        if (StringUtil.isEmpty(provider.getTitle()) && StringUtil.isEmpty(provider.getIconUrl()))
        {
            return false;
        }

        return true;
    }

    @Override
    public boolean contains(ActiveItem item)
    {
        if ((null == _owner) || (null == item))
        {
            return false;
        }

        ShareProvider provider = (ShareProvider)item;
        IntentSpec intent = HalFactory.createIntent();
        intent.setPackage(provider.getTitle());
        intent.setData(provider.getIconUrl());
        return _launcher.isInstalled(intent);
    }

    @Override
    public boolean findItem(Invite invite)
    {
        // For sanity
        if ((null == _owner) || (null == invite))
        {
            return false;
        }

        // An invite with an empty or unknown subtype finds no ticket and yields false without
        // calling addItem.
        ActiveItem ticket = findTicket(((ParticipantSink)invite).getSubtype());
        return (null != ticket) ? addItem(ticket) : false;
    }

    @Override
    public void attach(BrirotoSession owner)
    {
        // For sanity
        if (!owner.isStarted())
        {
            // An unstarted session is ignored, so _owner stays null and every other method keeps
            // returning false or null.
            return;
        }

        // Set up references
        _owner = owner;
        // The launcher needs the session's context, so it is created only after _owner is set.
        _launcher = HalFactory.createLauncher(_owner.getContextHolder().getContext());

        // Fetch datapoints
        _tickets = ShareProviderRegistry.buildProviders(_owner);

        // Loop through datapoints
        int i, size = _tickets.size();
        for (i = 0; i < size; ++i)
        {
            // Fire update for each
            ActiveItem item = _tickets.elementAt(i);
            // Each datapoint fires one event of type 14, subtype 1, in registry order.
            dispatchEvents(_owner, 14, 1, item);
        }
    }

    @Override
    public void detach()
    {
        // Clean up references
        _tickets = null;
        _launcher = null;
        _owner = null;
    }

    @Override
    public boolean dispatchAction(Ticket ticket, Invite invite)
    {
        // For sanity
        if (null == _owner)
        {
            return false;
        }

        // Get datapoint if still exists, fail out if not
        ShareProvider provider = (ShareProvider)findTicket(((ParticipantSink)invite).getSubtype());
        if (null == provider)
        {
            return false;
        }

        // Grab launch type
        boolean result = false;
        // A launch type other than the four handled below leaves result false, so no event fires
        // and false is returned.
        String launchType = provider.getLaunchUri();

        // Activity
        if (launchType.equals("activity"))
        {
            // Build activity intent
            IntentSpec intent = buildActivityIntent(provider, ticket, (ParticipantSink)invite);
            if (null == intent)
            {
                return false;
            }

            // Try to launch intent
            result = _launcher.startActivity(intent);
        }
        // Broadcast
        else if (launchType.equals("broadcast"))
        {
            // Build broadcast intent
            IntentSpec intent = buildActivityIntent(provider, ticket, (ParticipantSink)invite);
            if (null == intent)
            {
                return false;
            }

            // Try to send broadcast
            result = _launcher.sendBroadcast(intent);    
        }
        // Uri
        else if (launchType.equals("uri"))
        {
            // Build URI intent
            IntentSpec intent = buildUriIntent(provider, ticket, (ParticipantSink)invite);
            if (null == intent)
            {
                return false;
            }

            // Try to launch intent
            result = _launcher.startActivity(intent);     
        }
        // None
        else if (launchType.equals("none"))
        {
            // Type "none" counts as success without launching anything, so the success event still
            // fires.
            result = true;
        }

        // Fire success event if succeeded
        if (result)
        {
            // Subtype 8 on event 14 is sent only when the launch or broadcast reported success.
            dispatchEvents(_owner, 14, 8, provider);
        }

        return result;
    }

    @Override
    public void setSession(BrirotoSession session)
    {
        attach(session);
    }

    @Override
    public void stop()
    {
        detach();
    }

    @Override
    public boolean processInvite(Ticket ticket, Invite invite)
    {
        return dispatchAction(ticket, invite);
    }

    @Override
    public Contact getContact(ParticipantSink participant)
    {
        return resolveData(participant);
    }

    @Override
    public Contact resolveData(ParticipantSink record)
    {
        // Attempt to grab contact
        Contact result = record.getContact();
        // An existing contact always wins; the datapoint is used only when the record has none.
        if ((null == result) && (null != _tickets))
        {
            // No contact, grab datapoint to use within
            ActiveItem item = findTicket(record.getSubtype());
            if (null == item)
            {
                result = null;
            }
            else
            {
                // Make record wrapper for datapoint
                result = new EntityRecord(item.getSummary(), item.getKind());
            }
        }

        return result;
    }

    /**
     * Builds an explicit intent from the provider fields and appends one typed extra per entry
     * with a non-empty name and value.
     */
    @SuppressWarnings("unchecked")
    private IntentSpec buildActivityIntent(ShareProvider provider, Ticket ticket, ParticipantSink record)
    {
        // Build intent for params
        IntentSpec intent = HalFactory.createIntent();
        intent.setAction(provider.getWebUrl());
        intent.setPackage(provider.getPackageName());
        intent.setClassName(provider.getFallbackUrl());
        intent.setCategory(provider.getStoreUrl());
        intent.setFlags(provider.getPriority());

        // Fill in each entry
        Collection2<PhoneRecord> entries = provider.getEntries();
        int j, entryCount = entries.length();
        for (j = 0; j < entryCount; ++j)
        {
            // Grab entry
            PhoneRecord entry = entries.at(j);
            // Type codes: 1 template string, 2 int, 3 long, 4 float, 5 double, 6 boolean; any
            // other code is skipped.
            int type = entry.getKind();
            String name = entry.getLabel();
            String value = entry.getNumber();

            // Skip if blank
            if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value))
            {
                continue;
            }

            // Append based on type code
            switch (type)
            {
                case 1:
                    intent.putExtra(name, expandTemplate(value, ticket, record));
                    break;

                case 2:
                    // The value is parsed as a long and then narrowed, so numbers outside int
                    // range wrap around.
                    intent.putExtra(name, (int)StringUtil.parseLong(value));
                    break;

                case 3:
                    intent.putExtra(name, StringUtil.parseLong(value));
                    break;

                case 4:
                    intent.putExtra(name, (float)StringUtil.parseDouble(value));
                    break;

                case 5:
                    intent.putExtra(name, StringUtil.parseDouble(value));
                    break;

                case 6:
                    // Anything other than "true", in any letter case, gives false.
                    intent.putExtra(name, value.equalsIgnoreCase("true"));
                    break;

                default:
                    break;
            }
        }

        return intent;
    }

    /**
     * Picks a deep link when a contact is present, else the share URL, then expands the template;
     * null when neither exists.
     */
    @SuppressWarnings("unchecked")
    private IntentSpec buildUriIntent(ShareProvider provider, Ticket ticket, ParticipantSink record)
    {
        // Try to get deep link, use share URL if fail
        String deepLink = null;
        Contact contact = record.getContact();
        if (null != contact)
        {
            deepLink = provider.getDeepLink();
            if (!StringUtil.isEmpty(deepLink))
            {
                // Fill in person ID if exists
                deepLink = replacePersonId(deepLink, contact);
            }
        }
        // Also catches a deep link left empty, so the share URL is the fallback in both cases.
        if (StringUtil.isEmpty(deepLink))
        {
            deepLink = provider.getShareUrl();
            if (StringUtil.isEmpty(deepLink))
            {
                // Fail otherwise
                return null;
            }
        }

        deepLink = expandTemplate(deepLink, ticket, record);

        // Build the intent
        IntentSpec intent = HalFactory.createIntent();
        intent.setAction(provider.getWebUrl());
        intent.setPackage(provider.getPackageName());
        intent.setClassName(provider.getFallbackUrl());
        intent.setCategory(provider.getStoreUrl());
        intent.setFlags(provider.getPriority());
        intent.setData(deepLink);

        return intent;
    }

    /**
     * Linear search by id; an empty id returns null without touching _tickets, which is null
     * before attach.
     */
    private ActiveItem findTicket(String id)
    {
        if (StringUtil.isEmpty(id))
        {
            return null;
        }

        ActiveItem item;
        int i, size = _tickets.size();
        for (i = 0; i < size; ++i)
        {
            item = _tickets.elementAt(i);
            if (id.equals(item.getLabel()))
            {
                return item;
            }
        }

        return null;
    }

    private String replacePersonId(String template, Contact contact)
    {
        // A null contact id becomes an empty string, so the tag is removed rather than left in
        // place.
        String personId = StringUtil.fromLong(contact.getId());
        String personTag = StringUtil.staticString("%PERSON_ID%");
        template = template.replace(personTag, personId);
        return template;
    }

    /**
     * Ticket tokens are replaced only when a ticket is given; invite tokens are always replaced.
     */
    private String expandTemplate(String value, Ticket ticket, ParticipantSink record)
    {
        if (null != ticket)
        {
            value = replaceTemplateValue(value, StringUtil.staticString("%MESSAGE%"), ticket.getMessageText());
            // The parameter string is built only when the token is present, avoiding the work for
            // templates that lack it.
            if (-1 != value.indexOf("%GLY_ARGS%", 0))
            {
                String glyParam = TicketUrlBuilder.buildParamString(_owner, false, '&', (com.briroto.android.request.Ticket)ticket, null, null);
                value = value.replace(StringUtil.staticString("%GLY_ARGS%"), glyParam);
            }
        }

        // The type string goes in as is; every other value passes through replaceTemplateValue and
        // is URL-encoded.
        value = value.replace(StringUtil.staticString("%TYPE%"), Invitation.getTypeName(record.getType()));
        value = replaceTemplateValue(value, StringUtil.staticString("%SUBTYPE%"), record.getSubtype());
        value = replaceTemplateValue(value, StringUtil.staticString("%NAME%"), record.getName());
        value = replaceTemplateValue(value, StringUtil.staticString("%ADDRESS%"), record.getAddress());
        value = replaceTemplateValue(value, StringUtil.staticString("%CODE%"), record.getCode());
        value = replaceTemplateValue(value, StringUtil.staticString("%URL%"), record.getUrl());
        value = replaceTemplateValue(value, StringUtil.staticString("%TEXT%"), record.getText());
        return value;
    }

    private static String replaceTemplateValue(String template, String token, String value)
    {
        // Null values become empty and are URL-encoded, e.g. a name "A B" is inserted as "A+B" or
        // "A%20B" by the encoder.
        return template.replace(token, StringUtil.urlEncode(StringUtil.normalize(value)));
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return _listeners.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return _listeners.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return _listeners.getListeners();
    }

    @Override
    public void dispatchEvents(Briroto briroto, int eventType, int eventSubtype, Object payload)
    {
        // Fire event on the wrapped object
        _listeners.eventsOccurred(StringUtil.wrap(this), briroto, eventType, eventSubtype, payload);
    }

    @Override
    public boolean containsKey(long propertyKey)
    {
        return _listeners.hasAttribute(propertyKey);
    }

    @Override
    public void put(long propertyKey, Object value)
    {
        _listeners.setAttribute(propertyKey, value);
    }

    @Override
    public Object get(long propertyKey)
    {
        return _listeners.getAttribute(propertyKey);
    }

    @Override
    public void removeItem(long propertyKey)
    {
        _listeners.removeAttribute(propertyKey);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return _listeners.getAttributeKeys();
    }

    @Override
    public void addObserver(Container container)
    {
        _listeners.copyAttributesFrom(container);
    }

    @Override
    public void remove(long propertyKey)
    {
        removeItem(propertyKey);
    }

    @Override
    public void putAll(Container container)
    {
        addObserver(container);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return _listeners.containsListener(listener);
    }

    @Override
    public void onEvent(Briroto briroto, int eventType, int eventSubtype, Object payload)
    {
        dispatchEvents(briroto, eventType, eventSubtype, payload);
    }

    private CommonSink _listeners;

    private VectorList<ActiveItem> _tickets;
    private BrirotoSession _owner;
    private IntentLauncher _launcher;
}
