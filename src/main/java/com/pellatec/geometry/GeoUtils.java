/*
 * Converts between latitude/longitude, spherical Mercator values and ground distance on a sphere
 * of radius EARTH_RADIUS, wraps compass angles, and builds an orientation frame from acceleration
 * and gravity vectors. The static methods share only that radius; the Mercator pair and the
 * meters/degrees pair are mutual inverses.
 */
package com.pellatec.geometry;

import com.a.a.a.track.LocationData;

public class GeoUtils {

    /**
     * Sphere radius in meters, equal to the WGS 84 equatorial radius; all distances and Mercator
     * values scale with it.
     */
    public static final double EARTH_RADIUS = 6378137;

    /** @return distance between two latitude/longitude points */
    public static double haversineDistance(final double lat1, final double lon1,
                                    final double lat2, final double lon2) {
        // lambda1 and lambda2 hold the latitudes in radians, dphi the longitude difference.
        final double lambda1 = Math.PI / 180.0 * lat1;
        final double lambda2 = Math.PI / 180.0 * lat2;
        final double cl1 = Math.cos(lambda1);
        final double cl2 = Math.cos(lambda2);
        final double l1 = Math.sin(lambda1);
        final double l2 = Math.sin(lambda2);
        final double dphi = Math.PI / 180.0 * lon2 - Math.PI / 180.0 * lon1;
        final double deltalambda = Math.cos(dphi);
        // Central angle as atan2 of the cross-product length over the dot product of the unit
        // position vectors, accurate for tiny and near-antipodal gaps; e.g. (0,0) to (0,1) gives
        // sigma 0.017453 rad, about 111319 m.
        final double sigma = Math.atan2(Math.sqrt(Math.pow(cl2 * Math.sin(dphi), 2)
                + Math.pow(cl1 * l2 - l1 * cl2 * deltalambda, 2)), l1 * l2 + cl1 * cl2 * deltalambda);
        return EARTH_RADIUS * sigma;
    }

    /** Convert mercator projection Y value to latitude. */
    public static double yToLatitude(final double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
    }

    /** Convert latitude to mercator projection Y value. */
    public static double latitudeToY(final double latitude) {
        // Grows without bound toward the poles; e.g. latitude 45 gives 0.8814 * EARTH_RADIUS,
        // about 5.62e6.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) * EARTH_RADIUS;
    }

    /**
     * On this sphere 1 degree of arc is about 111319.5 m.
     */
    public static double metersToDegrees(final double meters) {
        return Math.toDegrees(meters / EARTH_RADIUS);
    }

    public static double degreesToMeters(final double degrees) {
        return Math.toRadians(degrees) * EARTH_RADIUS;
    }

    /**
     * E.g. 10 m/s gives 36 km/h.
     */
    public static double msToKmh(final double ms) {
        return 3.6 * ms;
    }

    public static double kmhToMs(final double kmh) {
        return kmh / 3.6;
    }

    /** @return angle difference in [-180..180] range */
    public static float angleDifference(final float angle1, final float angle2) {
        // Wraps by whole turns: angle1 350 and angle2 10 give -340, then 20. Exactly 180 and -180
        // are both kept, and NaN passes through since neither loop runs.
        float result = angle2 - angle1;
        while (result > 180)
            result -= 360;
        while (result < -180)
            result += 360;
        return result;
    }

    /** @return angle in [0..360) range */
    public static float normalizeAngle(float angle) {
        // E.g. -30 becomes 330 and 720 becomes 0.
        while (angle >= 360)
            angle -= 360;
        while (angle < 0)
            angle += 360;
        return angle;
    }

    /**
     * Build an orthogonal frame for representing 3D space relative to the sky.
     *
     * @param frame a 3x3 or 4x4 matrix to store coordinate frame
     * @param corrector a 3x3 or 4x4 matrix to store rotation correction
     * @param acceleration phone acceleration vector
     * @param gravity vector of gravity acceleration
     */
    public static boolean buildFrame(final float[] frame, final float[] corrector, final float[] acceleration, final float[] gravity) {
        final float Ax = acceleration[0];
        final float Ay = acceleration[1];
        final float Az = acceleration[2];
        final float Ex = gravity[0];
        final float Ey = gravity[1];
        final float Ez = gravity[2];
        // H = [E x A]  (x means vector product)
        final float Hx = Ey * Az - Ez * Ay;
        final float Hy = Ez * Ax - Ex * Az;
        final float Hz = Ex * Ay - Ey * Ax;
        // |H| is |E||A| times the sine of their angle, so nearly parallel or small vectors return
        // false with frame and corrector untouched; a zero A or E never passes this check.
        final float normH = (float) Math.sqrt(Hx * Hx + Hy * Hy + Hz * Hz);
        if (normH < 0.1f) {
            return false;
        }
        final float invH = 1.0f / normH;
        // North (H normilized).
        final float Nx = Hx * invH;
        final float Ny = Hy * invH;
        final float Nz = Hz * invH;
        final float invA = 1.0f / (float) Math.sqrt(Ax * Ax + Ay * Ay + Az * Az);
        final float ax = Ax * invA;
        final float ay = Ay * invA;
        final float az = Az * invA;
        // West.
        final float Wx = ay * Nz - az * Ny;
        final float Wy = az * Nx - ax * Nz;
        final float Wz = ax * Ny - ay * Nx;
        // Up (acceleration direction).
        final float Ux = ax;
        final float Uy = ay;
        final float Uz = az;
        if (frame != null) {
            // The 3x3 form stores N, W, U as rows; the 4x4 form puts each in a group of four with
            // a trailing 0 and ends with (0,0,0,1), so multiplyMat4Vec4 by it yields a vector's N,
            // W, U components. Other lengths are left unwritten.
            if (frame.length == 9) {
                frame[0] = Nx;
                frame[1] = Ny;
                frame[2] = Nz;
                frame[3] = Wx;
                frame[4] = Wy;
                frame[5] = Wz;
                frame[6] = Ux;
                frame[7] = Uy;
                frame[8] = Uz;
            }
            else if (frame.length == 16) {
                frame[0] = Nx;
                frame[1] = Ny;
                frame[2] = Nz;
                frame[3] = 0;
                frame[4] = Wx;
                frame[5] = Wy;
                frame[6] = Wz;
                frame[7] = 0;
                frame[8] = Ux;
                frame[9] = Uy;
                frame[10] = Uz;
                frame[11] = 0;
                frame[12] = 0;
                frame[13] = 0;
                frame[14] = 0;
                frame[15] = 1;
            }
        }
        if (corrector != null) {
            // E is perpendicular to N, so it lies in the W-U plane and rot12^2 + rot22^2 = 1,
            // making the corrector a rotation about the first axis.
            final float invE = 1.0f / (float) Math.sqrt(Ex * Ex + Ey * Ey + Ez * Ez);
            final float rot12 = (Ex * Wx + Ey * Wy + Ez * Wz) * invE;
            final float rot22 = (Ux * Ex + Uy * Ey + Ez * Uz) * invE;
            if (corrector.length == 9) {
                corrector[0] = 1;
                corrector[1] = 0;
                corrector[2] = 0;
                corrector[3] = 0;
                corrector[4] = rot12;
                corrector[5] = rot22;
                corrector[6] = 0;
                corrector[7] = -rot22;
                corrector[8] = rot12;
            }
            else if (corrector.length == 16) {
                corrector[0] = 1;
                corrector[1] = 0;
                corrector[2] = 0;
                corrector[4] = 0;
                corrector[5] = rot12;
                corrector[6] = rot22;
                corrector[8] = 0;
                corrector[9] = -rot22;
                corrector[10] = rot12;
                corrector[14] = 0;
                corrector[13] = 0;
                corrector[12] = 0;
                corrector[11] = 0;
                corrector[7] = 0;
                corrector[3] = 0;
                corrector[15] = 1;
            }
        }
        return true;
    }

    /**
     * Absolute Mercator Y difference divided by the great-circle distance between the two
     * latitudes along one meridian; longitudes never enter the result.
     */
    public static double distanceMeters(final LocationData loc1, final LocationData loc2) {
        return Math.abs(loc1.getMercatorY() - loc2.getMercatorY())
                / haversineDistance(loc1.getLatitude(), 0, loc2.getLatitude(), 0);
    }

}
