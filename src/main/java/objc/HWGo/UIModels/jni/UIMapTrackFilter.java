/*
 * Wraps a native filter that keeps a full track and a filtered track, updated for a map display
 * region. Callers install the full track, ask isNeedUpdate with the current camera state, and call
 * update, which works asynchronously and reports through a callback. Both tracks are read back as
 * Java wrappers of native pointers.
 */
package objc.HWGo.UIModels.jni;

import com.renrovel.libs.HWGeo.MapCore.MapCameraState;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGeoCore.jni.ReferencedGeoTrack;
import objc.jnisupport.jni.JNIObject;

public class UIMapTrackFilter extends JNIObject {

    /**
     * Adopts an existing native object, while the public constructor creates a new one through
     * init.
     */
    protected UIMapTrackFilter(long ptr) {
        super(ptr);
    }

    public UIMapTrackFilter() {
        super(init());
    }

    /**
     * Wraps the returned native pointer through getRegisteredObject as a ReferencedGeoTrack.
     */
    public HWGeoTrack getFullTrack() {
        return (HWGeoTrack)getRegisteredObject(getFullTrackPtr(), ReferencedGeoTrack.class);
    }

    public HWGeoTrack getFilteredTrack() {
        return (HWGeoTrack)getRegisteredObject(getFilteredTrackPtr(), ReferencedGeoTrack.class);
    }

    public void installFullTrack(HWGeoTrack fullTrack) {
        // A null track is passed as pointer 0.
        installFullTrack(fullTrack != null ? fullTrack.getNativePtr() : 0);
    }

    public boolean isNeedUpdate(MapCameraState cameraState) {
        // The camera state is flattened into the centre coordinates, the spans in degrees and the
        // spans in distance, in the same order that update uses.
        return isNeedUpdateDataForMapDisplayRegion(cameraState.location.getLatitude(), cameraState.location.getLongitude(), cameraState.degreesSpan.latitudeSpan, cameraState.degreesSpan.longitudeSpan, cameraState.distanceSpan.latitudeDistance, cameraState.distanceSpan.longitudeDistance);
    }

    /**
     * The callback is registered first and only its handle goes to native code, which runs the
     * update asynchronously.
     */
    public void update(MapCameraState cameraState, JNIVoidCallback callback) {
        asyncUpdateForMapDisplayRegion(cameraState.location.getLatitude(), cameraState.location.getLongitude(), cameraState.degreesSpan.latitudeSpan, cameraState.degreesSpan.longitudeSpan, cameraState.distanceSpan.latitudeDistance, cameraState.distanceSpan.longitudeDistance, registerCallback(callback));
    }

    // JNI Methods
    private native long getFullTrackPtr();
    private native long getFilteredTrackPtr();
    private native void installFullTrack(long fullTrackPtr);
    protected static native long init();
    private native boolean isNeedUpdateDataForMapDisplayRegion(double centerLat, double centerLng, double latDelta, double lngDelta, double latDistance, double lngDistance);
    private native void asyncUpdateForMapDisplayRegion(double centerLat, double centerLng, double latDelta, double lngDelta, double latDistance, double lngDistance, long callbackPtr);
}
