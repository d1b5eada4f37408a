// Stand-in for the native core library: answers objc.HWGo.Models.jni.MilesLevel's natives under Robolectric
// from the level's properties.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.MilesLevel;

@Implements(MilesLevel.class)
public class ShadowMilesLevel extends ShadowCloudMilesLevel {
    @Implementation protected static long init() { return make(); }

    @Implementation public String getDescription() { return properties().getStringForType("Description"); }
    @Implementation public int getMaxMilesCount() { return properties().getIntegerForType("MaxMilesCount"); }
    @Implementation public int getMinMilesCount() { return properties().getIntegerForType("MinMilesCount"); }
    @Implementation public int getNumber() { return properties().getIntegerForType("Number"); }
    @Implementation public String getTitle() { return properties().getStringForType("Title"); }
}
