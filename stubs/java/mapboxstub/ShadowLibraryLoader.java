package mapboxstub;

import com.mapbox.mapboxsdk.LibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Mapbox's native map renderer (libmapbox-gl), which cannot load here: the library
 * is not loaded, and the map's native peer is answered by ShadowNativeMapView and ShadowMapRenderer.
 */
@Implements(LibraryLoader.class)
public class ShadowLibraryLoader {
    @Implementation
    protected static void load() {
    }
}
