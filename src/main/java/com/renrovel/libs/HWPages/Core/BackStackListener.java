/*
 * Listens for changes to a fragment back stack and, on each change, looks up the fragment of the
 * top entry and of the entry beneath it, keeping each only when it is a PageController.
 */
package com.renrovel.libs.HWPages.Core;

import android.app.Fragment;
import android.app.FragmentManager;

public class BackStackListener implements FragmentManager.OnBackStackChangedListener
{

    private android.app.FragmentManager fragmentManager;

    public BackStackListener(android.app.FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBackStackChanged()
    {
        PageController p = null;

        int count = this.fragmentManager.getBackStackEntryCount();

        if (count > 0)
        {
            // Entry names are used as fragment tags, so the lookup relies on each entry being
            // added under the same string as its fragment's tag.
            Fragment frag = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
            if (frag instanceof PageController)
            {
                p = (PageController)frag;
            }
        }
        PageController p2 = null;

        // This branch needs at least two entries. With a count of 3, the top is index 2 and this
        // one is index 1.
        if (count - 1 > 0)
        {
            Fragment fragment2 = this.fragmentManager.findFragmentByTag(this.fragmentManager.getBackStackEntryAt(count - 2).getName());
            if (fragment2 instanceof PageController)
            {
                p2 = (PageController)fragment2;
            }
        }

        if (!(p == null || p.isReleased()))
        {
        }
    }
}
