/*
 * Integer bit constants in three families (mode, flag and option bits), plus event type codes
 * built by setting bit 16 and putting a small number in the low bits.
 */
package com.briroto.android.request;

public class EventFlags
{
    /**
     * OPTION_BIT_3 to OPTION_BIT_8 are written as decimal powers of two, 8 through 256, and
     * OPTION_BIT_9 is 512.
     */
    public static final int OPTION_BIT_3    = 8;
    public static final int OPTION_BIT_4    = 16;
    public static final int OPTION_BIT_5    = 32;
    public static final int OPTION_BIT_6    = 64;
    public static final int OPTION_BIT_7    = 128;
    public static final int OPTION_BIT_8    = 256;
    public static final int OPTION_BIT_9    = (1 << 9);
    /**
     * MODE_GROUP and MODE_BIT_0 share the value 1, so a test against either matches the same bit.
     */
    public static final int MODE_GROUP      = (1 << 0);
    public static final int MODE_BIT_0      = (1 << 0);
    public static final int MODE_BIT_1      = (1 << 1);

    /**
     * Each event type is 65536 plus its number: EVENT_TYPE_2 is 65536 | 2 = 65538, and
     * EVENT_TYPE_8 is 65544, so all of them share the same high 16 bits.
     */
    public static final int EVENT_TYPE_2    = (1 << 16) | 2;
    public static final int EVENT_TYPE_3    = (1 << 16) | 3;
    public static final int EVENT_TYPE_4    = (1 << 16) | 4;
    public static final int EVENT_TYPE_6    = (1 << 16) | 6;
    public static final int EVENT_TYPE_7    = (1 << 16) | 7;
    public static final int EVENT_TYPE_8    = (1 << 16) | 8;

    /**
     * FLAG_GROUP equals FLAG_BIT_0 (1); further down FLAG_BIT_13 is 8192 and FLAG_BIT_14 is 16384.
     */
    public static final int FLAG_GROUP      = (1 << 0);
    public static final int FLAG_BIT_0      = (1 << 0);
    public static final int FLAG_BIT_1      = (1 << 1);
    public static final int FLAG_BIT_2      = (1 << 2);
    public static final int FLAG_BIT_3      = (1 << 3);
    public static final int FLAG_BIT_4      = (1 << 4);
    public static final int FLAG_BIT_5      = (1 << 5);
    public static final int FLAG_BIT_6      = (1 << 6);
    public static final int FLAG_BIT_7      = (1 << 7);
    public static final int FLAG_BIT_8      = (1 << 8);
    public static final int FLAG_BIT_9      = (1 << 9);
    public static final int FLAG_BIT_10     = (1 << 10);
    public static final int FLAG_BIT_12     = (1 << 12);
    public static final int FLAG_BIT_13     = (1 << 13);
    public static final int FLAG_BIT_14     = (1 << 14);
    public static final int FLAG_BIT_15     = (1 << 15);
    /**
     * OPTION_GROUP and OPTION_BIT_0 are both 1, and OPTION_BIT_0 to OPTION_BIT_9 run as
     * consecutive powers of two from 1 to 512, split between this block and the top of the class.
     */
    public static final int OPTION_GROUP    = (1 << 0);
    public static final int OPTION_BIT_0    = (1 << 0);
    public static final int OPTION_BIT_1    = (1 << 1);
    public static final int OPTION_BIT_2    = (1 << 2);
}
