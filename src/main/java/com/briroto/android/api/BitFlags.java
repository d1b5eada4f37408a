/*
 * Holds only public static final int constants, each named by a group number and its own value,
 * with no methods or state. Some groups count up from 1 as plain codes. Others are powers of two
 * meant to be combined as bit flags. A few single values have several bits set. The same number
 * appears in many groups, so an int read back cannot say which group it came from. Compare it only
 * with constants of the group that produced it.
 */
package com.briroto.android.api;

/**
 * Each field has a constant initializer, so the compiler inlines its value into the code that uses
 * it. Changing a value therefore means recompiling every user, not just this class.
 */
public class BitFlags {
    /**
     * Group 1 runs from 1 to 26 with no gaps, so these are counted codes, not bits. For example, 1
     * | 2 gives 3, which is GROUP_1_VALUE_3 itself, so combining them loses information.
     */
    public static final int GROUP_1_VALUE_1 = 1;
    public static final int GROUP_1_VALUE_2 = 2;
    public static final int GROUP_1_VALUE_3 = 3;
    public static final int GROUP_1_VALUE_4 = 4;
    public static final int GROUP_1_VALUE_5 = 5;
    public static final int GROUP_1_VALUE_6 = 6;
    public static final int GROUP_1_VALUE_7 = 7;
    public static final int GROUP_1_VALUE_8 = 8;
    public static final int GROUP_1_VALUE_9 = 9;
    public static final int GROUP_1_VALUE_10 = 10;
    public static final int GROUP_1_VALUE_11 = 11;
    public static final int GROUP_1_VALUE_12 = 12;
    public static final int GROUP_1_VALUE_13 = 13;
    public static final int GROUP_1_VALUE_14 = 14;
    public static final int GROUP_1_VALUE_15 = 15;
    public static final int GROUP_1_VALUE_16 = 16;
    public static final int GROUP_1_VALUE_17 = 17;
    public static final int GROUP_1_VALUE_18 = 18;
    public static final int GROUP_1_VALUE_19 = 19;
    public static final int GROUP_1_VALUE_20 = 20;
    public static final int GROUP_1_VALUE_21 = 21;
    public static final int GROUP_1_VALUE_22 = 22;
    public static final int GROUP_1_VALUE_23 = 23;
    public static final int GROUP_1_VALUE_24 = 24;
    public static final int GROUP_1_VALUE_25 = 25;
    public static final int GROUP_1_VALUE_26 = 26;
    public static final int GROUP_2_VALUE_30 = 30;
    /**
     * Group 3 is where the single-bit flags begin. Each value has one bit set, so they combine
     * with | and are tested with &. For example, GROUP_3_VALUE_2 | GROUP_3_VALUE_8 gives 10; 10 &
     * 8 is nonzero while 10 & 4 is zero.
     */
    public static final int GROUP_3_VALUE_2 = 2;
    public static final int GROUP_3_VALUE_4 = 4;
    public static final int GROUP_3_VALUE_8 = 8;
    public static final int GROUP_3_VALUE_32 = 32;
    public static final int GROUP_3_VALUE_64 = 64;
    public static final int GROUP_3_VALUE_128 = 128;
    public static final int GROUP_3_VALUE_256 = 256;
    public static final int GROUP_3_VALUE_512 = 512;
    public static final int GROUP_3_VALUE_1024 = 1024;
    public static final int GROUP_3_VALUE_2048 = 2048;
    public static final int GROUP_3_VALUE_4096 = 4096;
    public static final int GROUP_3_VALUE_8192 = 8192;
    public static final int GROUP_3_VALUE_16384 = 16384;
    public static final int GROUP_3_VALUE_32768 = 32768;
    public static final int GROUP_3_VALUE_65536 = 65536;
    public static final int GROUP_3_VALUE_131072 = 131072;
    public static final int GROUP_3_VALUE_262144 = 262144;
    public static final int GROUP_3_VALUE_524288 = 524288;
    public static final int GROUP_3_VALUE_1048576 = 1048576;
    public static final int GROUP_3_VALUE_2097152 = 2097152;
    public static final int GROUP_3_VALUE_4194304 = 4194304;
    public static final int GROUP_3_VALUE_8388608 = 8388608;
    public static final int GROUP_3_VALUE_16777216 = 16777216;
    public static final int GROUP_3_VALUE_33554432 = 33554432;
    public static final int GROUP_3_VALUE_67108864 = 67108864;
    /**
     * Not every power of two between 2 and 536870912 is declared in this group. Before adding a
     * flag, check that its bit is not already used here.
     */
    public static final int GROUP_3_VALUE_268435456 = 268435456;
    /**
     * 536870912 is 2 to the 29th. Bit 30 is the last positive bit an int can hold, and 1 << 31 is
     * negative.
     */
    public static final int GROUP_3_VALUE_536870912 = 536870912;
    /**
     * Groups 4 and 5 each hold a single value that is not a power of two, so it has several bits
     * set. Use (x & m) == m when every one of those bits is needed, because (x & m) != 0 is true
     * as soon as any one is set.
     */
    public static final int GROUP_4_VALUE_123904 = 123904;
    public static final int GROUP_5_VALUE_4063232 = 4063232;
    public static final int GROUP_6_VALUE_1 = 1;
    public static final int GROUP_6_VALUE_2 = 2;
    public static final int GROUP_7_VALUE_1 = 1;
    public static final int GROUP_7_VALUE_2 = 2;
    public static final int GROUP_7_VALUE_4 = 4;
    public static final int GROUP_7_VALUE_8 = 8;
    public static final int GROUP_7_VALUE_16 = 16;
    public static final int GROUP_7_VALUE_32 = 32;
    public static final int GROUP_7_VALUE_64 = 64;
    /**
     * 31 has its five lowest bits set, so x & 31 keeps only those bits of x.
     */
    public static final int GROUP_8_VALUE_31 = 31;
    /**
     * Group 9 is an unbroken run of single bits from 1 up to 67108864, which is 2 to the 26th.
     * That makes 27 flags, all of which fit in an int.
     */
    public static final int GROUP_9_VALUE_1 = 1;
    public static final int GROUP_9_VALUE_2 = 2;
    public static final int GROUP_9_VALUE_4 = 4;
    public static final int GROUP_9_VALUE_8 = 8;
    public static final int GROUP_9_VALUE_16 = 16;
    public static final int GROUP_9_VALUE_32 = 32;
    public static final int GROUP_9_VALUE_64 = 64;
    public static final int GROUP_9_VALUE_128 = 128;
    public static final int GROUP_9_VALUE_256 = 256;
    public static final int GROUP_9_VALUE_512 = 512;
    public static final int GROUP_9_VALUE_1024 = 1024;
    public static final int GROUP_9_VALUE_2048 = 2048;
    public static final int GROUP_9_VALUE_4096 = 4096;
    public static final int GROUP_9_VALUE_8192 = 8192;
    public static final int GROUP_9_VALUE_16384 = 16384;
    public static final int GROUP_9_VALUE_32768 = 32768;
    public static final int GROUP_9_VALUE_65536 = 65536;
    public static final int GROUP_9_VALUE_131072 = 131072;
    public static final int GROUP_9_VALUE_262144 = 262144;
    public static final int GROUP_9_VALUE_524288 = 524288;
    public static final int GROUP_9_VALUE_1048576 = 1048576;
    public static final int GROUP_9_VALUE_2097152 = 2097152;
    public static final int GROUP_9_VALUE_4194304 = 4194304;
    public static final int GROUP_9_VALUE_8388608 = 8388608;
    public static final int GROUP_9_VALUE_16777216 = 16777216;
    public static final int GROUP_9_VALUE_33554432 = 33554432;
    public static final int GROUP_9_VALUE_67108864 = 67108864;
    /**
     * The values 126976 and 87160826 in groups 10 and 11 are single values with several bits set,
     * not single flags.
     */
    public static final int GROUP_10_VALUE_126976 = 126976;
    public static final int GROUP_11_VALUE_87160826 = 87160826;
    public static final int GROUP_12_VALUE_1 = 1;
    public static final int GROUP_12_VALUE_2 = 2;
    /**
     * Group 13 starts at 16 rather than 1, so its seven flags sit in bits 4 to 10 and leave the
     * four lowest bits free.
     */
    public static final int GROUP_13_VALUE_16 = 16;
    public static final int GROUP_13_VALUE_32 = 32;
    public static final int GROUP_13_VALUE_64 = 64;
    public static final int GROUP_13_VALUE_128 = 128;
    public static final int GROUP_13_VALUE_256 = 256;
    public static final int GROUP_13_VALUE_512 = 512;
    public static final int GROUP_13_VALUE_1024 = 1024;
    public static final int GROUP_14_VALUE_1 = 1;
    public static final int GROUP_15_VALUE_1 = 1;
    public static final int GROUP_15_VALUE_16 = 16;
    public static final int GROUP_15_VALUE_32 = 32;
    public static final int GROUP_15_VALUE_256 = 256;
    public static final int GROUP_15_VALUE_512 = 512;
    public static final int GROUP_16_VALUE_1 = 1;
    public static final int GROUP_17_VALUE_1 = 1;
    public static final int GROUP_17_VALUE_2 = 2;
    public static final int GROUP_17_VALUE_4 = 4;
    public static final int GROUP_17_VALUE_8 = 8;
    public static final int GROUP_17_VALUE_32 = 32;
    /**
     * Group 18 uses bits 0 to 6, 8 to 10 and 18 to 20, skipping 128 and everything between 1024
     * and 262144.
     */
    public static final int GROUP_18_VALUE_1 = 1;
    public static final int GROUP_18_VALUE_2 = 2;
    public static final int GROUP_18_VALUE_4 = 4;
    public static final int GROUP_18_VALUE_8 = 8;
    public static final int GROUP_18_VALUE_16 = 16;
    public static final int GROUP_18_VALUE_32 = 32;
    public static final int GROUP_18_VALUE_64 = 64;
    public static final int GROUP_18_VALUE_256 = 256;
    public static final int GROUP_18_VALUE_512 = 512;
    public static final int GROUP_18_VALUE_1024 = 1024;
    public static final int GROUP_18_VALUE_262144 = 262144;
    public static final int GROUP_18_VALUE_524288 = 524288;
    public static final int GROUP_18_VALUE_1048576 = 1048576;
    public static final int GROUP_19_VALUE_1 = 1;
    public static final int GROUP_19_VALUE_2 = 2;
    public static final int GROUP_19_VALUE_4 = 4;
    public static final int GROUP_19_VALUE_8 = 8;
    /**
     * 15 equals 1 | 2 | 4 | 8, the other four group 19 values together. So x & 15 keeps exactly
     * the group's flags, and x == 15 means all four are set with nothing else.
     */
    public static final int GROUP_19_VALUE_15 = 15;
    public static final int GROUP_20_VALUE_1 = 1;
    public static final int GROUP_20_VALUE_2 = 2;
    public static final int GROUP_20_VALUE_4 = 4;
    /**
     * 2147418112 is Integer.MAX_VALUE with its low 16 bits cleared, that is 2147483647 minus
     * 65535, so the bits it covers run from 16 to 30.
     */
    public static final int GROUP_20_VALUE_2147418112 = 2147418112;
    /**
     * 2147483647 is Integer.MAX_VALUE. Adding 1 to it in int arithmetic wraps to
     * Integer.MIN_VALUE, so sums involving this constant must be done in long.
     */
    public static final int GROUP_20_VALUE_2147483647 = 2147483647;
    /**
     * Group 21 holds eight single bits from 1 to 128, which together fill the low byte: OR-ing all
     * eight gives 255.
     */
    public static final int GROUP_21_VALUE_1 = 1;
    public static final int GROUP_21_VALUE_2 = 2;
    public static final int GROUP_21_VALUE_4 = 4;
    public static final int GROUP_21_VALUE_8 = 8;
    public static final int GROUP_21_VALUE_16 = 16;
    public static final int GROUP_21_VALUE_32 = 32;
    public static final int GROUP_21_VALUE_64 = 64;
    public static final int GROUP_21_VALUE_128 = 128;
    public static final int GROUP_22_VALUE_1 = 1;
    public static final int GROUP_22_VALUE_2 = 2;
    public static final int GROUP_23_VALUE_1 = 1;
    public static final int GROUP_23_VALUE_2 = 2;
    public static final int GROUP_23_VALUE_4 = 4;
    public static final int GROUP_23_VALUE_8 = 8;
    public static final int GROUP_24_VALUE_1 = 1;
    public static final int GROUP_24_VALUE_2 = 2;
    public static final int GROUP_24_VALUE_4 = 4;
    public static final int GROUP_25_VALUE_1 = 1;
    public static final int GROUP_25_VALUE_2 = 2;
    public static final int GROUP_25_VALUE_4 = 4;
    public static final int GROUP_25_VALUE_8 = 8;
    public static final int GROUP_26_VALUE_1 = 1;
    public static final int GROUP_26_VALUE_2 = 2;
    public static final int GROUP_27_VALUE_1 = 1;
    public static final int GROUP_28_VALUE_1 = 1;
    public static final int GROUP_28_VALUE_2 = 2;
    /**
     * Group 28 counts 1, 2, 3 like group 1, so its values are codes and must be compared with ==.
     * Testing with & gives wrong answers, since 3 & 1 is nonzero.
     */
    public static final int GROUP_28_VALUE_3 = 3;
    /**
     * Group 29 begins at 2, leaving bit 0 unused by this group.
     */
    public static final int GROUP_29_VALUE_2 = 2;
    public static final int GROUP_29_VALUE_4 = 4;
    public static final int GROUP_29_VALUE_8 = 8;
    public static final int GROUP_29_VALUE_16 = 16;
    public static final int GROUP_29_VALUE_32 = 32;
    /**
     * Group 30 has 1 and then 8 upward, so the values 2, 4 and 16 are not part of it.
     */
    public static final int GROUP_30_VALUE_1 = 1;
    public static final int GROUP_30_VALUE_8 = 8;
    public static final int GROUP_30_VALUE_32 = 32;
    public static final int GROUP_30_VALUE_64 = 64;
    public static final int GROUP_30_VALUE_128 = 128;
    public static final int GROUP_30_VALUE_256 = 256;
    public static final int GROUP_30_VALUE_512 = 512;
    public static final int GROUP_30_VALUE_1024 = 1024;
    public static final int GROUP_30_VALUE_2048 = 2048;
    public static final int GROUP_30_VALUE_4096 = 4096;
    public static final int GROUP_30_VALUE_8192 = 8192;
    public static final int GROUP_30_VALUE_16384 = 16384;
    public static final int GROUP_31_VALUE_1 = 1;
    public static final int GROUP_31_VALUE_2 = 2;
    public static final int GROUP_32_VALUE_1 = 1;
    public static final int GROUP_32_VALUE_2 = 2;
    public static final int GROUP_32_VALUE_4 = 4;
    public static final int GROUP_32_VALUE_16 = 16;
    public static final int GROUP_32_VALUE_32 = 32;
    public static final int GROUP_32_VALUE_64 = 64;
    public static final int GROUP_32_VALUE_128 = 128;
    public static final int GROUP_32_VALUE_256 = 256;
    public static final int GROUP_33_VALUE_1 = 1;
    public static final int GROUP_33_VALUE_2 = 2;
    public static final int GROUP_33_VALUE_4 = 4;
    public static final int GROUP_34_VALUE_1 = 1;
    public static final int GROUP_34_VALUE_2 = 2;
    public static final int GROUP_34_VALUE_4 = 4;
    public static final int GROUP_34_VALUE_8 = 8;
    /**
     * Group 35, the last one, holds 1, 2 and 4: three flags whose union is 7.
     */
    public static final int GROUP_35_VALUE_1 = 1;
    public static final int GROUP_35_VALUE_2 = 2;
    public static final int GROUP_35_VALUE_4 = 4;
}
