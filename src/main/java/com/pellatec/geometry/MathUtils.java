/*
 * Static numeric helpers for plane geometry, statistics, polynomials and row-major 4x4 products,
 * holding no state beyond the constant factorial table. BezierCurve draws its binomial
 * coefficients from factorial, PathSimplifier uses pointToLineDistance, angleBetween and
 * mergeOverlapping, and circumradius builds on circumcenter and norm.
 */
package com.pellatec.geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class MathUtils {

    /**
     * Exact 0! through 32!, indexed by n.
     */
    private static final double[] FACTORIAL_TABLE = new double[] {1, 1, 2, 6, 24, 120, 720, 5040, 40320, 362880, 3628800
    , 39916800, 479001600 , 6227020800. , 87178291200. , 1307674368000. , 20922789888000. , 355687428096000. , 6402373705728000.
    , 121645100408832000. , 2432902008176640000. , 5.109094217170944E19 , 1.1240007277776077E21 , 2.585201673888498E22 , 6.204484017332394E23
    , 1.5511210043330986E25 , 4.0329146112660565E26 , 1.0888869450418352E28 , 3.0488834461171387E29 , 8.841761993739702E30 , 2.6525285981219107E32
    , 8.222838654177922E33 , 2.631308369336935E35};

    public static double factorial(final int n) {
        if (n < 0 || n > 170) // 171! doesn't fit into double type
            throw new IllegalArgumentException(String.valueOf(n));
        // Past the table Stirling's formula runs low by about 1/(12n), roughly 0.25% at n = 33.
        return n < FACTORIAL_TABLE.length ? FACTORIAL_TABLE[n]
                : Math.sqrt(2 * Math.PI * n) * Math.pow(n / Math.E, n); // Stirling's approximation
    }

    public static double norm(final double[] vector) {
        double sum = 0;
        for (final double v : vector)
            sum += v * v;
        return Math.sqrt(sum);
    }

    public static double[] circumcenter(final double ax, final double ay, final double bx, final double by,
                                        final double cx, final double cy) {
        // d is twice the cross product of (A - B) and (C - A), so collinear points give d = 0 and
        // infinite or NaN coordinates. E.g. A(0,0), B(2,0), C(0,2): d = -8, center (1,1),
        // circumradius sqrt(2).
        final double ux = ax - bx;
        final double ux2 = cx - ax;
        final double uy = ay - by;
        final double uy2 = cy - ay;
        final double z1 = ax * ax + ay * ay;
        final double z2 = bx * bx + by * by;
        final double z3 = cx * cx + cy * cy;
        final double d = 2 * (ux * uy2 - ux2 * uy);
        final double ox = -(z1 * (by - cy) + uy * z3 + uy2 * z2) / d;
        final double oy = (z1 * (bx - cx) + z3 * ux + ux2 * z2) / d;
        return new double[] {ox, oy};
    }

    public static double circumradius(final double ax, final double ay, final double bx, final double by,
                                      final double cx, final double cy) {
        final double[] c = circumcenter(ax, ay, bx, by, cx, cy);
        return norm(new double[] { c[0] - ax, c[1] - ay });
    }

    public static double pointToLineDistance(final double[] a, final double[] b, final double[] p) {
        // Distance to the infinite line through a and b: a(0,0), b(4,0), p(1,3) gives |12| / 4 =
        // 3.
        return Math.abs((b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]))
                / norm(new double[] {b[0] - a[0], b[1] - a[1]});
    }

    public static List<List<Integer>> mergeOverlapping(final List<List<Integer>> elements) {
        // Groups are copied because merging calls addAll and clear, which fixed-size Arrays.asList
        // lists reject; every group must be non-empty since sorting reads get(0).
        final List<List<Integer>> copy = new ArrayList<List<Integer>>(elements.size());
        for (final List<Integer> s : elements)
            copy.add(new ArrayList<Integer>(s));
        Collections.sort(copy, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByStart((List<Integer>)o1, (List<Integer>)o2);
            }
            public int compareByStart(List<Integer> o1, List<Integer> o2) {
                return o1.get(0) - o2.get(0);
            }
        });
        int j = 0;
        // j is not advanced after a merge, so one group can absorb several neighbors, rebuilt each
        // time as a sorted list without duplicates: [1,4], [3,6], [8,9] become [1,3,4,6], [8,9].
        while (j < copy.size() - 1)
            if (ListUtils.last(copy.get(j)) >= ListUtils.first(copy.get(j + 1))) {
                copy.get(j).addAll(copy.remove(j + 1));
                final Collection<Integer> merged = new TreeSet<Integer>(copy.get(j));
                copy.get(j).clear();
                copy.get(j).addAll(merged);
            }
            else
                ++j;
        return copy;
    }

    public static double stdDev(final Collection<? extends Number> values) {
        double result = 0;
        if (!values.isEmpty()) {
            final int size = values.size();
            double avg = 0;
            for (final Number v : values)
                avg += v.doubleValue();
            avg /= size;
            for (final Number v : values)
                result += Math.pow(avg - v.doubleValue(), 2);
            // Uses an n - 1 divisor: {2, 4, 6} gives squared deviations summing to 8, 8 / 2 = 4,
            // result 2; a single value gives 0 / 0, NaN.
            result = Math.sqrt(result / (size - 1));
        }
        return result;
    }

    //ax + by = ||a||·||b||·cos(a,b)
    public static double angleBetween(final double[] a, final double[] b) {
        // Reads only two components; the result is in [0, pi], e.g. (1,0) and (0,1) give pi/2, and
        // a zero vector gives NaN.
        return Math.acos((a[0] * b[0] + a[1] * b[1]) / norm(a) / norm(b));
    }

    public static void multiplyMat4Vec4(float[] resultVec, int resultVecOffset, float[] lhsMat, int lhsMatOffset, float[] rhsVec, int rhsVecOffset) {
        // All size checks precede any write; row r uses matrix entries offset + 4r to offset + 4r
        // + 3, summed in double and then narrowed to float.
        if (resultVec.length - resultVecOffset < 4) {
            throw new IllegalArgumentException("resultVec too smal");
        }
        if (lhsMat.length - lhsMatOffset < 16) {
            throw new IllegalArgumentException("lhsMat too small");
        }
        if (rhsVec.length - rhsVecOffset < 4) {
            throw new IllegalArgumentException("rhsVec too small");
        }
        for (int row = 0; row < 4; row++) {
            double result = 0;
            for (int column = 0; column < 4; column++) {
                result += lhsMat[row * 4 + column + lhsMatOffset] * rhsVec[column + rhsVecOffset];
            }
            resultVec[row + resultVecOffset] = (float)result;
        }
    }



    public static double polyEval(final double[] coeffs, final double p) {
        double result = 0;
        // Highest power first: {2, 0, 1} at p = 3 gives 18 + 0 + 1 = 19; an empty array gives 0.
        for (int i = 0; i < coeffs.length; ++i)
            result += coeffs[i] * Math.pow(p, coeffs.length - i - 1);
        return result;
    }

}
