package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsKeyValueStoreTest
{
    @Test
    public void valuesWrittenAreReadBackByANewStoreUntilRemoved()
    {
        Context context = RuntimeEnvironment.getApplication();
        KeyValueStore store = new PrefsKeyValueStore(context);
        store.putString("user", "ann");
        store.putLong("expires", 1234567890123L);

        KeyValueStore reopened = new PrefsKeyValueStore(context);
        Assert.assertEquals("ann", reopened.getString("user", null));
        Assert.assertEquals(1234567890123L, reopened.getLong("expires", 0L));

        reopened.remove("user");
        Assert.assertEquals("none", store.getString("user", "none"));
        Assert.assertEquals(-1L, store.getLong("missing", -1L));
    }

    @Test
    public void aPushWithoutSessionKeepsItsSyncFlagsInTheStore()
    {
        BrirotoService.session = null;
        BrirotoService.instance = null;
        ADMMessageHandler handler = Robolectric.setupService(ADMMessageHandler.class);
        Intent push = new Intent()
                .putExtra(ADMMessageHandler.EXTRA_FROM, ADMMessageHandler.PACKAGE_NAME)
                .putExtra(ADMMessageHandler.EXTRA_PAYLOAD, "{\"type\":\"n_refresh\",\"flags\":\"user\"}");
        handler.onMessage(push);
        handler.onMessage(push);
        Assert.assertEquals(1L, new PrefsKeyValueStore(RuntimeEnvironment.getApplication()).getLong("sync_flags_v2", 0L));
    }

    @Test
    public void aStoreCreatedOnAFirstRunIsMade()
    {
        Assert.assertNotNull(HalFactory.createStore(RuntimeEnvironment.getApplication(), "first_run", true));
    }
}
