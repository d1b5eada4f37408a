package com.renrovel.cast.Controllers;

import static org.junit.Assert.assertTrue;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renrovel.cast.Controllers.externalscreen.ExternalScreenPresentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExternalScreenTest
{
    /** With a presentation display (the HUD's cast screen) connected, the app shows its presentation on it from the start. */
    @Test
    public void theAppsPresentationShowsOnTheExternalScreen() throws Exception
    {
        // An external display (type 2), which Android offers for presentations.
        ShadowDisplayManager.addDisplay("w480dp-h240dp", 2);
        HCSplashControllerTest.launchSplash();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ExternalScreenPresentation);
        assertTrue(shown.isShowing());
        View v = shown.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new java.io.File("target/screens").mkdirs();
        try (OutputStream o = new FileOutputStream("target/screens/external_screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
