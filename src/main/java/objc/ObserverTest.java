/*
 * Exercises HWObserverHelper by registering three logging callbacks against property records, two
 * on p1 and one on p2. It then changes their values, stops notifications for this owner and
 * changes them again, so the log shows which callbacks ran before and after stopNotify.
 */
package objc;

import android.util.Log;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWProperty.jni.HWPropertyRecord;

public class ObserverTest {

    /**
     * Created lazily on the first getInstance call and reused by later calls.
     */
    static ObserverTest instance;
    public static ObserverTest getInstance() {
        if (instance == null) instance = new ObserverTest();
        return instance;
    }

    public void runTest() {
        HWPropertyRecord p1 = new HWPropertyRecord("test");
        HWPropertyRecord p2 = new HWPropertyRecord("test2");

        HWObserverHelper.getInstance().startNotify(
                this,
                HWPropertyRecord.ObservingKeySourceValue,
                p1,
                () -> Log.e("Test", "p1"));

        HWObserverHelper.getInstance().startNotify(
                this,
                HWPropertyRecord.ObservingKeySourceValue,
                p1,
                () -> Log.e("Test", "p2"));

        HWObserverHelper.getInstance().startNotify(
                this,
                HWPropertyRecord.ObservingKeySourceValue,
                p2,
                () -> Log.e("Test", "p3"));

        p1.setStringValue("val 1");
        p1.setStringValue("val 2");
        p1.setStringValue("val 3");
        p2.setStringValue("val 4");

        // Uses the same owner that was passed to all three startNotify calls.
        HWObserverHelper.getInstance().stopNotify(this);
        p1.setStringValue("val 5");
        p2.setStringValue("val 6");
    }
}
