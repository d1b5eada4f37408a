package com.renrovel.libs.HWUtil.GooglePlay.util;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest
{
    @Test
    public void theInventoryIsFilledFromPurchaseAndSkuJson() throws Exception
    {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("inapp", "{\"orderId\":\"1\",\"productId\":\"premium\",\"purchaseState\":0}"));
        inventory.addPurchase(new Purchase("subs", "{\"orderId\":\"2\",\"productId\":\"maps_yearly\",\"purchaseState\":0}"));
        inventory.addSkuDetails(new SkuDetails("{\"productId\":\"premium\",\"price\":\"$1.99\"}"));

        Assert.assertTrue(inventory.hasPurchase("premium"));
        Assert.assertTrue(inventory.hasSkuDetails("premium"));
        Assert.assertEquals(Arrays.asList("maps_yearly"), inventory.getSkusByType("subs"));
        inventory.erasePurchase("premium");
        Assert.assertFalse(inventory.hasPurchase("premium"));
        Assert.assertNull(inventory.getPurchase("premium"));
    }
}
