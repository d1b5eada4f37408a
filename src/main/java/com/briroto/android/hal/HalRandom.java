package com.briroto.android.hal;

import java.util.Random;

/**
 * Shared source of random numbers for the session layer.
 */
public class HalRandom
{
    /**
     * A random value in [0, 1).
     */
    public static double next()
    {
        return s_random.nextDouble();
    }

    private static final Random s_random = new Random();
}
