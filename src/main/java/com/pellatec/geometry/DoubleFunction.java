/*
 * Declares a single function from one double argument to a double result.
 */
package com.pellatec.geometry;

public interface DoubleFunction {

    public double apply(final double p);

}
