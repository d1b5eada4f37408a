/*
 * Contract for correctors that map a single Location or a list of them either to a corrected form
 * or to a real form; BaseLocationCorrector implements it over native calls.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import java.util.List;

import objc.jnisupport.jni.JNIInterface;

public interface HWGeoLocationCorrector extends JNIInterface {

    Location getCorrectedLocation(Location location);
    List<Location> getCorrectedLocations(List<Location> locations);
    Location getRealLocation(Location location);
    List<Location> getRealLocations(List<Location> locations);
}
