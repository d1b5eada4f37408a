/*
 * Holds a user's id, name and avatar image request as a NamedItem that can be compared and saved
 * to or restored from a Node. Both constructors create the avatar as a DefaultImageRequest, and
 * only its URL takes part in equality and storage. writeTo and readFrom use the same keys id, name
 * and icon, so written values are read back from the keys they were stored under.
 */
package com.briroto.android.request;

import com.briroto.android.api.NamedItem;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class UserProfile implements NamedItem
{
    public UserProfile()
    {
        // Start with an empty avatar image.
        m_owner = new DefaultImageRequest();
    }

    public UserProfile(String id, String name, String avatar)
    {
        m_id = id;
        m_name = name;
        m_owner = new DefaultImageRequest(avatar, null);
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
        return m_owner;
    }

    @Override
    public boolean isEqual(Identity other)
    {
        // other must be null or a UserProfile; any other Identity fails the cast.
        UserProfile profile = (UserProfile)other;
        boolean same = ((null != profile)
                && StringUtil.isEqual(m_id, profile.m_id)
                && StringUtil.isEqual(m_name, profile.m_name));
        if(same)
        {
            // Two null owners count as equal, while one null owner makes the profiles differ.
            if(null == m_owner)
            {
                if(null != profile.m_owner)
                    same = false;
            }
            else if((null == profile.m_owner)
                    || (!StringUtil.isEqual(m_owner.getUrl(), profile.m_owner.getUrl())))
            {
                same = false;
            }
        }

        return same;
    }
    @Override
    public void writeTo(Node inout, int lod)
    {
        // Save the ID and name if they exist.
        if(!StringUtil.isEmpty(m_id)) {
            inout.putString(StringUtil.literal("id"), m_id);
        }
        if(!StringUtil.isEmpty(m_name)) {
            inout.putString(StringUtil.literal("name"), m_name);
        }

        // Save the icon if it exists.
        String url = m_owner.getUrl();
        if(!StringUtil.isEmpty(url)) {
            inout.putString(StringUtil.literal("icon"), url);
        }
    }

    @Override
    public void readFrom(Node source)
    {
        m_id = source.getString(StringUtil.literal("id"));
        m_name = source.getString(StringUtil.literal("name"));
        // The existing image request is kept and only its URL is replaced.
        m_owner.setUrl(source.getString(StringUtil.literal("icon")));
    }

    private String m_id;
    private String m_name;
    private PermissionModel m_owner;
}
