package mapboxstub;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native peer of Mapbox's map (mbgl::Map), which cannot load here. It draws no
 * tiles; it keeps the camera (target, zoom, bearing, tilt), hands out ids for the markers and
 * polylines it is given, and projects between coordinates and the view's pixels with the Web
 * Mercator projection of 512-pixel tiles, reporting each camera move as the native map does.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView")
public class ShadowNativeMapView {
    private static final double TILE = 512;

    @RealObject
    private Object realMap;

    private double latitude;
    private double longitude;
    private double zoom;
    private double bearing;
    private double pitch;
    private double minZoom = 0;
    private double maxZoom = 20;
    private int width;
    private int height;
    private float pixelRatio = 1;
    private long nextId = 1;
    private String styleUrl;

    @Implementation
    protected void nativeInitialize(@ClassName("com.mapbox.mapboxsdk.maps.NativeMapView") Object self, com.mapbox.mapboxsdk.storage.FileSource fileSource,
                                    com.mapbox.mapboxsdk.maps.renderer.MapRenderer renderer, float ratio) {
        pixelRatio = ratio;
    }

    @Implementation
    protected void nativeResizeView(int w, int h) {
        width = w;
        height = h;
    }

    @Implementation
    protected void nativeSetStyleUrl(String url) {
        styleUrl = url;
        changed(MapView.DID_FINISH_LOADING_STYLE);
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return styleUrl;
    }

    @Implementation
    protected boolean nativeIsFullyLoaded() {
        return true;
    }

    @Implementation
    protected long[] nativeAddMarkers(Marker[] markers) {
        return ids(markers.length);
    }

    @Implementation
    protected long[] nativeAddPolylines(Polyline[] polylines) {
        return ids(polylines.length);
    }

    @Implementation
    protected long[] nativeAddPolygons(Polygon[] polygons) {
        return ids(polygons.length);
    }

    @Implementation
    protected long[] nativeQueryPointAnnotations(RectF rect) {
        return new long[0];
    }

    @Implementation
    protected long[] nativeQueryShapeAnnotations(RectF rect) {
        return new long[0];
    }

    @Implementation
    protected Layer[] nativeGetLayers() {
        return new Layer[0];
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return new Source[0];
    }

    @Implementation
    protected void nativeSetLatLng(double lat, double lon, long duration) {
        move(lat, lon, zoom, bearing, pitch);
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Implementation
    protected void nativeMoveBy(double dx, double dy, long duration) {
        LatLng t = nativeLatLngForPixel((float) (width / 2.0 - dx), (float) (height / 2.0 - dy));
        move(t.getLatitude(), t.getLongitude(), zoom, bearing, pitch);
    }

    @Implementation
    protected void nativeSetZoom(double z, double cx, double cy, long duration) {
        move(latitude, longitude, z, bearing, pitch);
    }

    @Implementation
    protected double nativeGetZoom() {
        return zoom;
    }

    @Implementation
    protected void nativeSetMinZoom(double z) {
        minZoom = z;
    }

    @Implementation
    protected double nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(double z) {
        maxZoom = z;
    }

    @Implementation
    protected double nativeGetMaxZoom() {
        return maxZoom;
    }

    @Implementation
    protected void nativeSetBearing(double degrees, long duration) {
        move(latitude, longitude, zoom, degrees, pitch);
    }

    @Implementation
    protected void nativeSetBearingXY(double degrees, double cx, double cy, long duration) {
        move(latitude, longitude, zoom, degrees, pitch);
    }

    @Implementation
    protected double nativeGetBearing() {
        return bearing;
    }

    @Implementation
    protected void nativeSetPitch(double p, long duration) {
        move(latitude, longitude, zoom, bearing, p);
    }

    @Implementation
    protected double nativeGetPitch() {
        return pitch;
    }

    @Implementation
    protected void nativeJumpTo(double angle, double lat, double lon, double p, double z) {
        move(lat, lon, z, angle, p);
    }

    @Implementation
    protected void nativeEaseTo(double angle, double lat, double lon, long duration, double p, double z,
                                boolean easing) {
        move(lat, lon, z, angle, p, duration);
    }

    @Implementation
    protected void nativeFlyTo(double angle, double lat, double lon, long duration, double p, double z) {
        move(lat, lon, z, angle, p, duration);
    }

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom)
                .bearing(bearing).tilt(pitch).build();
    }

    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds) {
        LatLng c = bounds.getCenter();
        return new CameraPosition.Builder().target(c).zoom(zoomFor(bounds)).bearing(0).tilt(0).build();
    }

    @Implementation
    protected void nativeSetVisibleCoordinateBounds(LatLng[] points, RectF padding, double direction,
                                                    long duration) {
        LatLngBounds bounds = new LatLngBounds.Builder().includes(java.util.Arrays.asList(points)).build();
        move(bounds.getCenter().getLatitude(), bounds.getCenter().getLongitude(), zoomFor(bounds), direction, pitch);
    }

    @Implementation
    protected double nativeGetMetersPerPixelAtLatitude(double lat, double z) {
        return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * 6378137 / (TILE * Math.pow(2, z));
    }

    @Implementation
    protected PointF nativePixelForLatLng(double lat, double lon) {
        double scale = TILE * Math.pow(2, zoom);
        double x = (mercX(lon) - mercX(longitude)) * scale;
        double y = (mercY(lat) - mercY(latitude)) * scale;
        return new PointF((float) (width / 2.0 / pixelRatio + x), (float) (height / 2.0 / pixelRatio + y));
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float px, float py) {
        double scale = TILE * Math.pow(2, zoom);
        double mx = mercX(longitude) + (px - width / 2.0 / pixelRatio) / scale;
        double my = mercY(latitude) + (py - height / 2.0 / pixelRatio) / scale;
        double lon = mx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lon);
    }

    @Implementation
    protected double nativeGetTopOffsetPixelsForAnnotationSymbol(String symbol) {
        return 0;
    }

    private long[] ids(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
        }
        return ids;
    }

    private double zoomFor(LatLngBounds bounds) {
        double spanX = Math.max(Math.abs(mercX(bounds.getLonEast()) - mercX(bounds.getLonWest())), 1e-9);
        double spanY = Math.max(Math.abs(mercY(bounds.getLatSouth()) - mercY(bounds.getLatNorth())), 1e-9);
        double w = Math.max(width / pixelRatio, 1);
        double h = Math.max(height / pixelRatio, 1);
        double z = Math.log(Math.min(w / (spanX * TILE), h / (spanY * TILE))) / Math.log(2);
        return Math.max(minZoom, Math.min(maxZoom, z));
    }

    private void move(double lat, double lon, double z, double angle, double p) {
        move(lat, lon, z, angle, p, 0);
    }

    private void move(double lat, double lon, double z, double angle, double p, long duration) {
        latitude = lat;
        longitude = lon;
        zoom = Math.max(minZoom, Math.min(maxZoom, z));
        bearing = angle;
        pitch = p;
        changed(duration > 0 ? MapView.REGION_DID_CHANGE_ANIMATED : MapView.REGION_DID_CHANGE);
    }

    private void changed(int change) {
        try {
            java.lang.reflect.Method onMapChanged = realMap.getClass().getDeclaredMethod("onMapChanged", int.class);
            onMapChanged.setAccessible(true);
            onMapChanged.invoke(realMap, change);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double mercX(double lon) {
        return (lon + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
