/*
 * Declares a share target as an ActiveItem carrying display text, icon, launch and package
 * details, web, store and fallback URLs, a priority, a share URL, a deep link and PhoneRecord
 * entries. Setters, including ones for id, name and target Sender, let a registry fill a provider
 * field by field; equality and Node reading and writing are also declared.
 */
package com.briroto.android.request;

import com.briroto.android.api.ActiveItem;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

public interface ShareProvider extends ActiveItem
{
    public String getTitle();
    public String getSubtitle();
    public String getIconUrl();
    public String getLaunchUri();
    public String getPackageName();
    public String getWebUrl();
    public String getStoreUrl();
    public String getFallbackUrl();
    public int getPriority();
    public String getShareUrl();
    public String getDeepLink();
    public Collection2<PhoneRecord> getEntries();

    public void setId(String id);
    public void setName(String name);
    public void setTarget(Sender target);
    public void setTitle(String title);
    public void setSubtitle(String subtitle);
    public void setIconUrl(String iconUrl);
    public void setLaunchUri(String launchUri);
    public void setPackageName(String packageName);
    public void setWebUrl(String webUrl);
    public void setStoreUrl(String storeUrl);
    public void setFallbackUrl(String fallbackUrl);
    public void setPriority(int priority);
    public void setShareUrl(String shareUrl);
    public void setDeepLink(String deepLink);
    /**
     * Appends one entry made from the index, URI prefix and URI; getEntries exposes the collected
     * entries.
     */
    public void addEntry(int entryIndex, String uriPrefix, String uri);

    boolean equalsProvider(Identity other);

    void writeTo(Node inout, int lod);

    void readFrom(Node source);
}
