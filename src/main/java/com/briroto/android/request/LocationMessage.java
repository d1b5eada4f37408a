/*
 * Model and Destination for a location message: title, subtitle and note are both set and read
 * back, url, source ContactInfo and a latitude/longitude pair have only setters here, and
 * getPosition returns a Sender.
 */
package com.briroto.android.request;

import com.briroto.android.api.Destination;
import com.briroto.android.api.Sender;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Model;

public interface LocationMessage extends Model, Destination {
    public void setTitle(String title);

    public void setSubtitle(String subtitle);

    public void setNote(String note);

    public void setUrl(String url);

    public void setSource(ContactInfo source);

    public void setLocation(double lat, double lng);

    public String getTitle();

    public String getSubtitle();

    public String getNote();

    public Sender getPosition();
}
