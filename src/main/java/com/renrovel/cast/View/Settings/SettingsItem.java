/*
 * Carries one settings row: a raw parameter map and the SettingHolder subclass that will show it.
 * SettingsAdapter reads the class to pick the row's view type and passes the map, unchanged, to
 * that holder's bind.
 */
package com.renrovel.cast.View.Settings;

import com.renrovel.cast.View.Settings.holders.SettingHolder;

import java.util.Map;

public class SettingsItem
{

    private Map params;
    private Class<? extends SettingHolder> viewClass;

    public SettingsItem(Map params, Class<? extends SettingHolder> viewClass)
    {
        this.params = params;
        this.viewClass = viewClass;
    }

    public Map getParams()
    {
        return params;
    }

    public void setParams(Map params)
    {
        this.params = params;
    }

    public Class<? extends SettingHolder> getViewClass()
    {
        return viewClass;
    }

    public void setViewClass(Class<SettingHolder> viewClass)
    {
        this.viewClass = viewClass;
    }
}
