// Stand-in for the native core library: answers objc.HWGo.Models.jni.StatReport's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudStatReport;
import objc.HWGo.Models.jni.StatReport;

@Implements(StatReport.class)
public class ShadowStatReport extends ShadowCloudStatReport {
    @Implementation protected static long init() { return make(); }
    @Implementation public int getMilesCount() { return properties().getIntegerForType(CloudStatReport.StatReportPropTypeMilesCount); }
    @Implementation protected long[] getPromoMilesPtrs() { return new long[0]; }
}
