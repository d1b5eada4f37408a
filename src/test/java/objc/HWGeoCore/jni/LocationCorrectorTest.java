package objc.HWGeoCore.jni;

import android.location.Location;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationCorrectorTest
{
    private static Location point(double lat, double lon)
    {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void mapOffsetAppliesAsEachModeSays()
    {
        Location beijing = point(39.9, 116.4), paris = point(48.85, 2.35);
        Assert.assertEquals(39.9, new DefaultLocationCorrector().getCorrectedLocation(beijing).getLatitude(), 0);
        Location shifted = new AutoLocationCorrector().getCorrectedLocation(beijing);
        Assert.assertTrue(Math.abs(shifted.getLongitude() - 116.4) > 0.001);
        Assert.assertEquals(116.4, new AutoLocationCorrector().getRealLocation(shifted).getLongitude(), 1e-5);
        Assert.assertEquals(2.35, new AutoLocationCorrector().getCorrectedLocation(paris).getLongitude(), 0);
        Assert.assertNotEquals(2.35, new ChiniseLocationCorrector().getCorrectedLocation(paris).getLongitude(), 1e-4);
        Assert.assertFalse(ChiniseLocationCorrector.isLocationInChina(paris));
    }
}
