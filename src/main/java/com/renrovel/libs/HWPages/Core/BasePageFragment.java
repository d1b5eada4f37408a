/*
 * Base fragment that must be configured with a layout id and data contexts before its view is
 * made; onCreateView inflates that layout, and loadData and freeData are empty hooks for
 * subclasses.
 */
package com.renrovel.libs.HWPages.Core;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import objc.HWCore.jni.HWDataContext;

public abstract class BasePageFragment extends Fragment
{

    private HWDataContext dataContext;
    private HWDataContext secondaryContext;
    private Map<String, Object> extras;
    protected int layoutId;

    public BasePageFragment()
    {

    }

    /**
     * A null data context or null extras become fresh empty ones, while the secondary context is
     * stored as given and may stay null. The layout check runs last, so a zero id throws after the
     * other fields are already set.
     */
    public void configure(int layoutId, HWDataContext dataContext, HWDataContext secondaryContext,  Map<String, Object> extras)
    {
        this.dataContext = dataContext;
        if (this.dataContext == null)
        {
            this.dataContext = new HWDataContext();
        }
        this.extras = extras;
        if (this.extras == null)
        {
            this.extras = new HashMap<>();
        }
        this.secondaryContext = secondaryContext;
        this.layoutId = layoutId;
        if (this.layoutId == 0) {
            throw new RuntimeException("Can't load layout for class " + getClass().getName());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(this.layoutId, container, false);
    }

    public void loadData()
    {
    }

    public void freeData()
    {

    }

    public HWDataContext getDataContext()
    {
        return this.dataContext;
    }

    /**
     * Lets subclasses swap the primary context, as PageController does on restart.
     */
    protected void setDataContext(HWDataContext newContext)
    {
        this.dataContext = newContext;
    }

    public HWDataContext getSecondaryContext()
    {
        return secondaryContext;
    }
}
