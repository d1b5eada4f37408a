package com.renrovel.libs.HWPages.Core;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWPageActivityTest
{
    public static class PageActivity extends HWPageActivity { }

    /** A view added on top of a page window shows over its content. */
    @Test
    public void aTopViewIsShownOverTheContent()
    {
        HWPageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        View top = new View(activity);
        activity.addTopView(top);
        assertTrue(top.isAttachedToWindow());
    }
}
