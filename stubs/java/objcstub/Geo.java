// Stand-in for the native core library: the plain geometry its engines share. A track is 5 doubles a
// point (latitude, longitude, altitude, course, speed); a fix is an HWLocation's 7 doubles.
package objcstub;

import java.util.ArrayList;
import java.util.List;

final class Geo {
    private Geo() {}

    static final double EARTH = 6371000;

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Degrees clockwise from north, 0..360. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static int count(double[] track) { return track == null ? 0 : track.length / 5; }

    /** The track through the given points, each point's course towards the next. */
    static double[] track(double[] lats, double[] lons, double speed) {
        double[] t = new double[lats.length * 5];
        for (int i = 0; i < lats.length; i++) {
            t[i * 5] = lats[i];
            t[i * 5 + 1] = lons[i];
            int j = i + 1 < lats.length ? i : i - 1;
            t[i * 5 + 3] = j < 0 ? 0 : bearing(lats[j], lons[j], lats[j + 1], lons[j + 1]);
            t[i * 5 + 4] = speed;
        }
        return t;
    }

    /** Distance along the track at each point. */
    static double[] along(double[] track) {
        int n = count(track);
        double[] a = new double[n];
        for (int i = 1; i < n; i++)
            a[i] = a[i - 1] + distance(track[i * 5 - 5], track[i * 5 - 4], track[i * 5], track[i * 5 + 1]);
        return a;
    }

    static double length(double[] track) {
        double[] a = along(track);
        return a.length == 0 ? 0 : a[a.length - 1];
    }

    /** The nearest point of the track to (lat, lon): {distance along, distance off, segment index, lat, lon}. */
    static double[] project(double[] track, double lat, double lon) {
        double[] a = along(track);
        double[] best = {0, Double.MAX_VALUE, 0, track[0], track[1]};
        double k = Math.cos(Math.toRadians(lat));
        for (int i = 0; i + 1 < a.length; i++) {
            double ay = track[i * 5], ax = track[i * 5 + 1] * k, by = track[i * 5 + 5], bx = track[i * 5 + 6] * k;
            double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((lon * k - ax) * dx + (lat - ay) * dy) / len));
            double pLat = track[i * 5] + t * (track[i * 5 + 5] - track[i * 5]);
            double pLon = track[i * 5 + 1] + t * (track[i * 5 + 6] - track[i * 5 + 1]);
            double off = distance(lat, lon, pLat, pLon);
            if (off < best[1]) best = new double[]{a[i] + distance(track[i * 5], track[i * 5 + 1], pLat, pLon), off, i, pLat, pLon};
        }
        if (a.length == 1) best[1] = distance(lat, lon, track[0], track[1]);
        return best;
    }

    /** The point at a distance along the track, {lat, lon}. */
    static double[] pointAt(double[] track, double distance) {
        double[] a = along(track);
        for (int i = 0; i + 1 < a.length; i++)
            if (distance <= a[i + 1]) {
                double t = a[i + 1] == a[i] ? 0 : (distance - a[i]) / (a[i + 1] - a[i]);
                return new double[]{track[i * 5] + t * (track[i * 5 + 5] - track[i * 5]), track[i * 5 + 1] + t * (track[i * 5 + 6] - track[i * 5 + 1])};
            }
        int last = a.length - 1;
        return new double[]{track[last * 5], track[last * 5 + 1]};
    }

    /** The part of the track from a distance along it to its end. */
    static double[] rest(double[] track, double distance) {
        double[] a = along(track);
        double[] start = pointAt(track, distance);
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{start[0], start[1]});
        for (int i = 0; i < a.length; i++) if (a[i] > distance) points.add(new double[]{track[i * 5], track[i * 5 + 1]});
        double[] lats = new double[points.size()], lons = new double[points.size()];
        for (int i = 0; i < lats.length; i++) { lats[i] = points.get(i)[0]; lons[i] = points.get(i)[1]; }
        return track(lats, lons, track.length > 4 ? track[4] : 0);
    }

    /** A turn of the track: the point index, the turn in degrees (negative to the left) and its distance along. */
    static final class Turn {
        final int index; final double angle, along;
        Turn(int index, double angle, double along) { this.index = index; this.angle = angle; this.along = along; }
        boolean finish() { return Double.isNaN(angle); }
    }

    /** The turns of 30 degrees or more, then the finish (angle NaN). */
    static List<Turn> turns(double[] track) {
        double[] a = along(track);
        List<Turn> out = new ArrayList<>();
        for (int i = 1; i + 1 < a.length; i++) {
            double in = bearing(track[i * 5 - 5], track[i * 5 - 4], track[i * 5], track[i * 5 + 1]);
            double turn = (bearing(track[i * 5], track[i * 5 + 1], track[i * 5 + 5], track[i * 5 + 6]) - in + 540) % 360 - 180;
            if (Math.abs(turn) >= 30) out.add(new Turn(i, turn, a[i]));
        }
        if (a.length > 0) out.add(new Turn(a.length - 1, Double.NaN, a[a.length - 1]));
        return out;
    }

    /** The first turn at or beyond a distance along the track, or null. */
    static Turn next(List<Turn> turns, double distance) {
        for (Turn t : turns) if (t.along >= distance) return t;
        return null;
    }

    /** The zoom-10 map tile ("10/x/y") that holds a point. */
    static String tile(double lat, double lon) {
        double r = Math.toRadians(lat);
        int x = (int) Math.floor((lon + 180) / 360 * 1024);
        int y = (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 1024);
        return "10/" + x + "/" + y;
    }

    static double[] location(double lat, double lon) {
        return new double[]{lat, lon, 0, -1, -1, -1, System.currentTimeMillis() / 1000.0};
    }

    /** A fix's location at a track point. */
    static double[] location(double[] track, int i) {
        return new double[]{track[i * 5], track[i * 5 + 1], track[i * 5 + 2], track[i * 5 + 3], track[i * 5 + 4], 5, System.currentTimeMillis() / 1000.0};
    }
}
