// Stand-in for the native core library: answers objc.HWGo.Models.jni.StatReportUtil's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.StatReportUtil;

@Implements(StatReportUtil.class)
public class ShadowStatReportUtil extends ShadowBaseObjectUtil {
    @Implementation protected static long init() { return make(); }
}
