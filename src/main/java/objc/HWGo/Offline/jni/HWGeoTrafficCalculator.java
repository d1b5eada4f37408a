/*
 * Wraps a native traffic calculator built from a traffic service. A static helper turns a JSON
 * string into traffic info wrappers without needing a calculator instance.
 */
package objc.HWGo.Offline.jni;

import java.util.List;

import objc.jnisupport.jni.JNIInterface;
import objc.jnisupport.jni.JNIObject;

public class HWGeoTrafficCalculator extends JNIObject
{

    public HWGeoTrafficCalculator(HWGeoTrafficService service)
    {
        super(init(service.getNativePtr()));
    }

    protected HWGeoTrafficCalculator(long ptr)
    {
        super(ptr);
    }

    /* Native constructors */

    private static native long init(long servicePtr);

    /* Parse json */

    public static List<HWGeoTrafficInfo> parseTrafficInfos(String json)
    {
        // Native code parses the JSON into an array of pointers, and each pointer is then wrapped
        // as an HWGeoTrafficInfo in array order.
        long[] ptrs = getTrafficInfoPtrsFromJsonString(json);
        return getRegisteredObjects(ptrs, HWGeoTrafficInfo.class);
    }

    /* Interface */

    public interface HWGeoTrafficService extends JNIInterface
    {

    }

    /* Native methods */

    private static native long[] getTrafficInfoPtrsFromJsonString(String json);
}
