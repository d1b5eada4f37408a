package com.renrovel.offline.views.CustomViews.CustomButtonForStartTraveling;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomButtonForTravelPTest
{
    @Test
    public void aColourStringRecoloursTheTitleAndKeepsItsText()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomButtonForTravelP_MapMenu button = new CustomButtonForTravelP_MapMenu(activity);
        button.setTitle("Menu");
        button.setTextColor("#FF8800");
        Assert.assertEquals("Menu", button.getTitle().getText().toString());
        Assert.assertEquals(Color.rgb(0xFF, 0x88, 0x00), button.getTitle().getCurrentTextColor());
    }
}
