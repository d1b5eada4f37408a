/*
 * Static bridge to native formatting of distances and speeds as display text. Each formatter
 * returns the value, the units or both, and distance also has rounded variants. Every formatter
 * takes the unit system as an int, and a current system can be read and set through its own pair
 * of calls.
 */
package objc.HWGeoCore.jni;

public class UIGeo {
    public native static void setCurrentDistanceSystem(int aDistanceSystem);

    public native static int getCurrentDistanceSystem();

    public native static String getValueForDistance(double aDistance, int aSystem);

    public native static String getRoundedValueForDistance(double aDistance, int aSystem);

    public native static String getUnitsForDistance(double aDistance, int aSystem);

    public native static String getRoundedUnitsForDistance(double aDistance, int aSystem);

    public native static String getValueAndUnitsForDistance(double aDistance, int aSystem);

    public native static String getValueForSpeed(double aSpeed, int aSystem);

    public native static String getUnitsForSpeed(double aSpeed, int aSystem);

    public native static String getValueAndUnitsForSpeed(double aSpeed, int aSystem);
}
