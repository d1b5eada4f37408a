package com.pellatec.geometry.filter;

/**
 * Smooths a stream of samples; each call takes one sample of one or more channels and returns
 * the smoothed values.
 */
public interface Smoother {

    float[] smooth(float[] sample);

}
