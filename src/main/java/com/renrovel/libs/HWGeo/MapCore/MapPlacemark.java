/*
 * Marker overlay holding a location, title, subtitle, selected, visible and draggable flags and a
 * priority, with plain getters and setters and no logic.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.location.Location;

public class MapPlacemark extends MapOverlay
{
    /**
     * Set again by addPlacemark after createPlacemark, so it matches the location passed to
     * addPlacemark.
     */
    private Location location;
	private String title;
	private String subtitle;

	/**
	 * Flags start false and priority starts at 0; the container's createPlacemark also sets
	 * visible to false and the title to an empty string.
	 */
	private boolean selected;
	private boolean visible;
	private boolean draggable;

	private int priority;

	public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

	public String getTitle()
    {
	    return title;
	}

	public void setTitle(String title)
    {
	    this.title = title;
	}

	public String getSubtitle()
    {
	    return subtitle;
	}

	public void setSubtitle(String subtitle)
    {
		this.subtitle = subtitle;
	}

	public boolean isVisible()
    {
	    return visible;
	}

	public void setVisible(boolean visible)
    {
	    this.visible = visible;
	}

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public int getPriority()
    {
		return priority;
	}

	public void setPriority(int priority)
    {
		this.priority = priority;
	}

    public boolean isDraggable()
    {
        return draggable;
    }

    public void setDraggable(boolean draggable)
    {
        this.draggable = draggable;
    }
}
