/*
 * Native-backed geo object that also exposes an ordered list of locations.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import java.util.List;

public interface HWGeoTrack extends HWGeoObject {

    List<Location> getLocations();
}
