/*
 * Stores every ShareProvider property in a plain field and exposes it through the ActiveItem view:
 * getLabel gives the id, getSummary the name and getKind the target Sender. Activity depends
 * solely on the deep link, and getTicket turns the id and name into an Invite event. Fields start
 * null, the priority at zero and the entry list empty. Setters overwrite with no checks, so null
 * and empty values are stored as given.
 */
package com.briroto.android.request;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class ShareProviderImpl implements ShareProvider
{
    /**
     * The registry never calls setDeepLink, so the providers it builds report isActive as false.
     */
    @Override
    public boolean isActive()
    {
        // Without a deep link the provider is not active.
        return !StringUtil.isEmpty(m_deepLink);
    }

    @Override
    public String getLabel()
    {
        return m_id;
    }

    @Override
    public String getSummary()
    {
        return m_name;
    }

    @Override
    public Sender getKind()
    {
        return m_target;
    }

    @Override
    public boolean equalsProvider(Identity other)
    {
        return false;
    }

    @Override
    public void writeTo(Node inout, int lod)
    {
    }

    @Override
    public void readFrom(Node source)
    {
    }

    @Override
    public void setId(String id)
    {
        m_id = id;
    }

    @Override
    public void setName(String name)
    {
        m_name = name;
    }

    @Override
    public void setTarget(Sender target)
    {
        m_target = target;
    }

    @Override
    public String getTitle()
    {
        return m_title;
    }

    @Override
    public void setTitle(String title)
    {
        m_title = title;
    }

    @Override
    public void setSubtitle(String subtitle)
    {
        m_subtitle = subtitle;
    }

    @Override
    public String getSubtitle()
    {
        return m_subtitle;
    }

    @Override
    public void setIconUrl(String iconUrl)
    {
        m_iconUrl = iconUrl;
    }

    @Override
    public String getIconUrl()
    {
        return m_iconUrl;
    }

    @Override
    public void setLaunchUri(String launchUri)
    {
        m_launchUri = launchUri;
    }

    @Override
    public String getLaunchUri()
    {
        return m_launchUri;
    }

    @Override
    public void setPackageName(String packageName)
    {
        m_packageName = packageName;
    }

    @Override
    public String getPackageName()
    {
        return m_packageName;
    }

    @Override
    public void setWebUrl(String webUrl)
    {
        m_webUrl = webUrl;
    }

    @Override
    public String getWebUrl()
    {
        return m_webUrl;
    }

    @Override
    public void setStoreUrl(String storeUrl)
    {
        m_storeUrl = storeUrl;
    }

    @Override
    public String getStoreUrl()
    {
        return m_storeUrl;
    }

    @Override
    public void setFallbackUrl(String fallbackUrl)
    {
        m_fallbackUrl = fallbackUrl;
    }

    @Override
    public String getFallbackUrl()
    {
        return m_fallbackUrl;
    }

    @Override
    public void setPriority(int priority)
    {
        m_priority = priority;
    }

    @Override
    public int getPriority()
    {
        return m_priority;
    }

    @Override
    public void setShareUrl(String shareUrl)
    {
        m_shareUrl = shareUrl;
    }

    @Override
    public String getShareUrl()
    {
        return m_shareUrl;
    }

    @Override
    public void setDeepLink(String link)
    {
        m_deepLink = link;
    }

    @Override
    public String getDeepLink()
    {
        return m_deepLink;
    }

    @Override
    public void addEntry(int entryIndex, String uriPrefix, String uri)
    {
        // Entries are appended in call order, and the same index may be added more than once
        // because no lookup is done.
        m_entries.addElement(new Item(entryIndex, uriPrefix, uri));
    }

    @Override
    public Collection2<PhoneRecord> getEntries()
    {
        // Returns the live list, not a copy, so entries added later through addEntry are seen by
        // earlier callers.
        return m_entries;
    }

    @Override
    public Invite getTicket()
    {
        // Builds the Invite from code 11 with the id and name and no extra value; the title, URLs
        // and entries are not included.
        return ApiFactory.newEventWithExtra(11, m_id, m_name, null);
    }

    private String m_id;
    private String m_name;
    private Sender m_target;
    private String m_title;
    private String m_subtitle;
    private String m_iconUrl;
    private String m_launchUri;
    private String m_packageName;
    private String m_webUrl;
    private String m_storeUrl;
    private String m_fallbackUrl;
    private int m_priority = 0;
    private String m_shareUrl;
    private String m_deepLink;
    /**
     * Each instance creates its own list when it is constructed.
     */
    private VectorList<PhoneRecord> m_entries = new VectorList<PhoneRecord>();
}
