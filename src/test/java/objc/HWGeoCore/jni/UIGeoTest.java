package objc.HWGeoCore.jni;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIGeoTest
{
    @Test
    public void distanceIsShownInTheChosenSystem()
    {
        UIGeo.setCurrentDistanceSystem(HWGeo.HWGeoDistanceSystemMetrical);
        Assert.assertEquals("1.6 km", UIGeo.getValueAndUnitsForDistance(1609.344, UIGeo.getCurrentDistanceSystem()));
        Assert.assertEquals("250 m", UIGeo.getValueAndUnitsForDistance(250, UIGeo.getCurrentDistanceSystem()));

        UIGeo.setCurrentDistanceSystem(HWGeo.HWGeoDistanceSystemImperialWithFoots);
        Assert.assertEquals("1.0 mi", UIGeo.getValueAndUnitsForDistance(1609.344, UIGeo.getCurrentDistanceSystem()));
        Assert.assertEquals("100 ft", UIGeo.getValueAndUnitsForDistance(30.48, UIGeo.getCurrentDistanceSystem()));
        Assert.assertEquals("yd", UIGeo.getUnitsForDistance(30.48, HWGeo.HWGeoDistanceSystemImperialWithYards));
    }
}
