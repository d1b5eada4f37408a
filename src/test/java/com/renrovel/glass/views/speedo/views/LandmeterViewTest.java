package com.renrovel.glass.views.speedo.views;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.renrovel.glass.common.orientation.PitchRoll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandmeterViewTest
{
    @Test
    public void theDialsDrawTheCarsTurnedByPitchAndRoll()
    {
        LandmeterView view = new LandmeterView(RuntimeEnvironment.getApplication());
        view.setOrientation(new PitchRoll(20f, -10f));
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 300);
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The pitch car (blue) on the left dial and the roll car (orange) on the right one.
        int[] pixels = new int[600 * 300];
        bitmap.getPixels(pixels, 0, 600, 0, 0, 600, 300);
        boolean pitchCar = false, rollCar = false;
        for (int i = 0; i < pixels.length; i++)
        {
            pitchCar |= pixels[i] == Color.rgb(30, 120, 230) && i % 600 < 300;
            rollCar |= pixels[i] == Color.rgb(240, 140, 20) && i % 600 >= 300;
        }
        assertTrue(pitchCar && rollCar);
    }
}
