package objc.HWCore.jni;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objc.HWProperty.jni.HWPropertyRecord;

@RunWith(RobolectricTestRunner.class)
public class HWObserverHelperTest
{
    @Test
    public void recordChangesReachTheirHandlersUntilStopped()
    {
        HWPropertyRecord p1 = new HWPropertyRecord("test");
        HWPropertyRecord p2 = new HWPropertyRecord("test2");
        int[] calls = new int[3];
        HWObserverHelper helper = HWObserverHelper.getInstance();
        helper.startNotify(this, HWPropertyRecord.ObservingKeySourceValue, p1, () -> calls[0]++);
        helper.startNotify(this, HWPropertyRecord.ObservingKeySourceValue, p1, () -> calls[1]++);
        helper.startNotify(this, HWPropertyRecord.ObservingKeySourceValue, p2, () -> calls[2]++);

        p1.setStringValue("val 1");
        p1.setStringValue("val 2");
        p2.setStringValue("val 3");
        Assert.assertArrayEquals(new int[] {2, 2, 1}, calls);

        helper.stopNotify(this);
        p1.setStringValue("val 4");
        p2.setStringValue("val 5");
        Assert.assertArrayEquals(new int[] {2, 2, 1}, calls);
    }
}
