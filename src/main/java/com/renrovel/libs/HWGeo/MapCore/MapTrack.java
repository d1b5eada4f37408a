/*
 * Polyline overlay of locations with color, width, alpha and a progress value; the container fills
 * key, tag and points before passing it to addTrack.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.location.Location;

import java.util.List;

public class MapTrack extends MapOverlay
{
    /**
     * Keeps the given list itself, so later changes to that list show through here.
     */
    private List<Location> points;
    private int color;
    private int width;
    private int alpha;

    /**
     * Starts at 0 until setProgress is called.
     */
    private int progress = 0;

    public List<Location> getPoints()
    {
        return points;
    }

    public void setPoints(List<Location> points)
    {
        this.points = points;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public int getColor()
    {
        return color;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getWidth()
    {
        return width;
    }

    public int getAlpha()
    {
        return alpha;
    }

    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }


    public void setProgress(int progressIndex)
    {
        this.progress = progressIndex;
    }

    public int getProgress()
    {
        return this.progress;
    }
}
