/*
 * Navigator module, bound to an HWGeoNavigator, that reports the street name, the distance to the
 * next guidance, and the current and next maneuvers. Each maneuver arrives from native code as a
 * pointer. It is wrapped in the Java class of this package whose simple name matches the native
 * object's class, so every maneuver kind needs a class of that name here to be returned.
 */
package objc.HWGo.Offline.jni;

import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWNavigation.jni.HWGeoNavigatorModule;
import objc.jnisupport.jni.JNIObject;

public class GuidanceModule extends HWGeoNavigatorModule
{
    public static final String ModuleKey = "GuidanceModule";

    protected GuidanceModule(long ptr)
    {
        super(ptr);
    }

    public GuidanceModule(HWGeoNavigator navigator)
    {
        super(init(navigator.getNativePtr()));
    }

    static
    {
        configure();
    }

    /* Properties */

    public native String getStreetname();

    public native double getDistanceToNextGuidance();

    /* Maneuver */

    public HWGeoManeuver getCurrentManeuver()
    {
        long currentManeuverPtr = getCurrentManeuverPtr();
        return getManeuverForPtr(currentManeuverPtr);
    }

    public HWGeoManeuver getNextManeuver()
    {
        long nextManeuverPtr = getNextManeuverPtr();
        return getManeuverForPtr(nextManeuverPtr);
    }

    /* Wraps the native maneuver in the Java class named after its native class */
    private HWGeoManeuver getManeuverForPtr(long ptr)
    {
        // Stays null when the pointer is zero or when no Java class matches the native class name.
        HWGeoManeuver ret = null;

        if(ptr != 0)
        {
            String className = JNIObject.getObjcObjectClass(ptr);
            Class c;

            try
            {
                // For example, a native class name of CircleManeuver loads
                // objc.HWGo.Offline.jni.CircleManeuver. Only ClassNotFoundException is caught
                // here.
                c = Class.forName("objc.HWGo.Offline.jni." + className);
                ret = (HWGeoManeuver)JNIObject.getRegisteredObject(ptr, c);
            }
            catch (ClassNotFoundException e)
            {
            }
        }


        return ret;
    }

    /* Observable */

    public static String ObservingKeyStreetName;
    public static String ObservingKeyDistanceToNextGuidance;

    /* Native constructors */

    private static native long init(long navigatorPtr);

    /* Configure */

    private native static void configure();

    /* Bridge methods*/

    private native long getCurrentManeuverPtr();
    private native long getNextManeuverPtr();
}
