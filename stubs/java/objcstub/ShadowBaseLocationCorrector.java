// Stand-in for the native core library: answers objc.HWGeoCore.jni.BaseLocationCorrector's natives under
// Robolectric. A corrector's state says when it shifts a point from the device's WGS-84 to the map's GCJ-02
// datum (the China map offset): never (Default), always (Chinese) or inside China only (Auto).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.BaseLocationCorrector;

@Implements(BaseLocationCorrector.class)
public class ShadowBaseLocationCorrector extends ShadowJNIObject {
    enum Mode { NEVER, ALWAYS, IN_CHINA }

    static boolean inChina(double lat, double lon) {
        return lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
    }

    private static double offsetLat(double x, double y) {
        double r = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
        r += (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3;
        return r + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
    }

    private static double offsetLon(double x, double y) {
        double r = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
        r += (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3;
        return r + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
    }

    /** WGS-84 to GCJ-02. */
    static double[] shift(double lat, double lon) {
        double a = 6378245.0, ee = 0.00669342162296594323;
        double radLat = Math.toRadians(lat), magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat), sqrtMagic = Math.sqrt(magic);
        double dLat = offsetLat(lon - 105, lat - 35) * 180 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        double dLon = offsetLon(lon - 105, lat - 35) * 180 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    private boolean applies(double[] p) {
        Mode mode = state();
        return mode == Mode.ALWAYS || mode == Mode.IN_CHINA && inChina(p[0], p[1]);
    }

    /** The corrected (toMap) or real copy of a location, or null when it stays as it is. */
    private double[] convert(double[] p, boolean toMap) {
        if (p == null || !applies(p)) return null;
        double[] out = p.clone();
        if (toMap) {
            double[] s = shift(p[0], p[1]);
            out[0] = s[0];
            out[1] = s[1];
        } else {
            for (int i = 0; i < 3; i++) {
                double[] s = shift(out[0], out[1]);
                out[0] -= s[0] - p[0];
                out[1] -= s[1] - p[1];
            }
        }
        return out;
    }

    private long one(long ptr, boolean toMap) {
        double[] out = convert(Core.get(ptr), toMap);
        return out == null ? ptr : ShadowHWLocation.make(out);
    }

    private long[] all(long[] ptrs, boolean toMap) {
        long[] out = new long[ptrs.length];
        for (int i = 0; i < ptrs.length; i++) {
            double[] p = Core.get(ptrs[i]);
            double[] c = convert(p, toMap);
            out[i] = ShadowHWLocation.make(c != null ? c : p.clone());
        }
        return out;
    }

    @Implementation protected long getCorrectedLocationPtr(long ptr) { return one(ptr, true); }
    @Implementation protected long[] getCorrectedLocationsPtr(long[] ptrs) { return all(ptrs, true); }
    @Implementation protected long getRealLocationPtr(long ptr) { return one(ptr, false); }
    @Implementation protected long[] getRealLocationsPtr(long[] ptrs) { return all(ptrs, false); }
}
