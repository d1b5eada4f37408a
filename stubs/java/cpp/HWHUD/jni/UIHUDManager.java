package cpp.HWHUD.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native HUD renderer (libHWHUD), which is not rebuilt here. It draws nothing of
 * its own map: it only keeps what UIHUDView hands it (the track, the position, the billboards, the
 * camera and the street-name request) so that UIHUDView runs.
 */
public class UIHUDManager {
    public enum MapMode { HUD, MAP }

    public static class Texture {
        public String name;
        public int width;
        public int height;
        public byte[] bytes;
    }

    private static final List<Location> track = new ArrayList<>();
    private static final List<Texture> textures = new ArrayList<>();
    private static int nextBillboardId = 1;
    private static String streetName;
    private static String style;
    private static MapMode mapMode;

    public static void create(int fps, String dataPath, String style, String config) {
        UIHUDManager.style = style;
    }

    public static void destroy() {
        clearData();
        textures.clear();
    }

    public static void loadTexture(Texture texture) {
        if (texture != null) textures.add(texture);
    }

    public static void prepareTextures() { }

    public static void initDataAndGPU() { }

    public static void setMapMode(MapMode mode) {
        mapMode = mode;
    }

    public static void setStyle(String newStyle) {
        style = newStyle;
    }

    public static void onResizeView(int width, int height, boolean bright) { }

    public static void setCameraRotation(double angle, double zoom) { }

    public static void setTrack(List<Location> points) {
        track.clear();
        track.addAll(points);
    }

    public static void clearTrack() {
        track.clear();
    }

    public static void setTrackPosition(int index, double lat, double lon, float course, float speed,
                                        boolean speedLabel, boolean smooth, boolean noTrack) { }

    public static int addBillboardToMap(int width, int height, double lat, double lon, int size, int type) {
        return nextBillboardId++;
    }

    public static void removeFromMap(int id) { }

    public static void addBuildings(String buildings) { }

    public static void reloadRegions() { }

    public static void stepData(int fps) { }

    public static void stepGPU(int fps) { }

    public static void clearData() {
        track.clear();
        streetName = null;
    }

    public static void clearGPU() { }

    /** No map data is rendered here, so no street is ever found: the request stays unanswered. */
    public static void requestStreetName(double lat, double lon, double course) { }

    public static boolean streetNameIsReady() {
        return streetName != null;
    }

    public static String getStreetName() {
        String name = streetName;
        streetName = null;
        return name;
    }
}
