/*
 * Declares integer result codes from 0 to 11, each named by its value, and leaves getCode for
 * subclasses to supply the code of a concrete result.
 */
package com.briroto.android.hal.gms.common;

/**
 * Connection result codes.
 */
public abstract class PlayServicesResult
{
    public static final int	RESULT_10	= 10;
    public static final int	RESULT_8	= 8;
    public static final int	RESULT_5	= 5;
    public static final int	RESULT_11	= 11;
    public static final int	RESULT_7	= 7;
    public static final int	RESULT_6	= 6;
    public static final int	RESULT_3	= 3;
    public static final int	RESULT_9	= 9;
    public static final int	RESULT_1	= 1;
    public static final int	RESULT_2	= 2;
    public static final int	RESULT_4	= 4;
    public static final int	RESULT_0	= 0;

    public abstract int getCode();
}
