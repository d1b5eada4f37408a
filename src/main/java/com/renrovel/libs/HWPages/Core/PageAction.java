/*
 * Names a page action as the page class's simple name, then "Action_", then the action name, and
 * compares actions by that name alone.
 */
package com.renrovel.libs.HWPages.Core;

public class PageAction {

    private String name;

    public interface Actionable
    {

    }

    public PageAction(Class<? extends BasePageFragment> pageClass, String actionName)
    {
        // For example, MapPage and "Open" give "MapPageAction_Open".
        this.name = pageClass.getSimpleName() + "Action_" + actionName;
    }

    public String getName()
    {
        return this.name;
    }


    @Override
    public boolean equals(Object object)
    {
        return (object instanceof PageAction) && ((PageAction)object).name.equals(name);
    }

}
