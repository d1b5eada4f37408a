// Stand-in for the native core library: answers objc.HWGo.Models.jni.StatReportPropertyUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.StatReportPropertyUtil;

@Implements(StatReportPropertyUtil.class)
public class ShadowStatReportPropertyUtil extends ShadowBaseObjectPropertyUtil {
    @Implementation protected static long init() { return make(); }
}
