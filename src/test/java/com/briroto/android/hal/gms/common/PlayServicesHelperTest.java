package com.briroto.android.hal.gms.common;

import android.content.Context;
import android.content.Intent;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesHelperTest
{
    /**
     * Without Play services the SDK falls back to the platform providers: no wrapper is chosen.
     */
    @Test
    public void withoutPlayServicesNoClientIsCreated()
    {
        Context context = RuntimeEnvironment.getApplication();
        Assert.assertFalse(PlayServicesHelper.init());
        Assert.assertFalse(PlayServicesHelper.isAvailable(context));
        Assert.assertFalse(PlayServicesHelper.isUserRecoverable(context));
        Assert.assertNull(PlayServicesHelper.createGeofenceClient(context, null, null));
        Assert.assertNull(PlayServicesHelper.createActivityUpdater(context, null, null));
        Assert.assertNull(PlayServicesHelper.createGeofenceEvent(context, new Intent()));
    }
}
