package com.pellatec.geometry;

/** Bezier curve. */
public class BezierCurve {

    /**
     * Evaluate a Bezier curve.
     * @param u value in [0..1]
     * @param points (x,y) anchoring points
     */
    public static double[] evaluate(final double u, final double[][] points) {
        // Bernstein form: each coordinate is the sum of C(n,j)·u^j·(1-u)^(n-j)·P_j. With u=0 only
        // the first point counts, with u=1 only the last.
        final double[] result = new double[2];
        // An empty points array gives n=-1. The loop then does nothing and the result is (0,0).
        // More than 171 points makes factorial throw.
        final int n = points.length - 1;
        for (int j = 0; j <= n; ++j) {
            result[0] += MathUtils.factorial(n) / MathUtils.factorial(j) / MathUtils.factorial(n-j)
                    * points[j][0] * Math.pow(u, j) * Math.pow(1. - u, n - j);
            result[1] += MathUtils.factorial(n) / MathUtils.factorial(j) / MathUtils.factorial(n-j)
                    * points[j][1] * Math.pow(u, j) * Math.pow(1. - u, n - j);
        }
        return result;
    }

}
