/*
 * RecyclerView for the settings list whose three constructors forward unchanged to RecyclerView,
 * so it can be created in code or inflated from XML; its release method has an empty body.
 */
package com.renrovel.cast.View.Settings;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HCSettingsRecyclerView extends RecyclerView
{

    public HCSettingsRecyclerView(Context context)
    {
        super(context);
    }

    public HCSettingsRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HCSettingsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void release()
    {
    }
}
