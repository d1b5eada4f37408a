package com.renrovel.cast.BLL.Route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import objc.HWDatabase.jni.Databases;
import objc.HWGo.Models.jni.Route;

@RunWith(RobolectricTestRunner.class)
public class RouteKeeperTest
{
    @Test
    public void theRouteBeingDrivenOutlivesTheSearchResultsUntilCleared()
    {
        Databases.install();
        Route first = new Route();
        Route second = new Route();
        RouteKeeper keeper = new RouteKeeper();
        keeper.setRoutes(List.of(first, second));
        keeper.setCurrentRoute(second);

        keeper.setRoutes(null);
        assertTrue(keeper.getRoutes().isEmpty());
        assertTrue(keeper.hasCurrentRoute());
        assertSame(second, keeper.getCurrentRoute());

        keeper.setRoutes(List.of(first));
        keeper.clear();
        assertFalse(keeper.hasCurrentRoute());
        assertNull(keeper.getCurrentRoute());
        assertEquals(0, keeper.getRoutes().size());
    }
}
