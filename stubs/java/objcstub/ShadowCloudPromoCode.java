// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudPromoCode's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudPromoCode;

@Implements(CloudPromoCode.class)
public class ShadowCloudPromoCode extends ShadowCloudBaseObject {
    @Implementation protected static long init() { return make(); }
    @Implementation public String getCode() { return properties().getStringForType("Code"); }
    @Implementation public void setCode(String code) { properties().setValueForType(code, "Code"); }
}
