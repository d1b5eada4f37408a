/*
 * Supplies fixed string keys through static methods, plus a large set of int and long constants
 * grouped by number. Each key method returns whatever Builder.createString gives for its literal,
 * so the strings are produced at run time on every call rather than being compile-time constants.
 * Most int groups count up from 0 or 1 as codes, with a few power-of-two runs and one long group.
 * Equal values recur across groups, so a number only means something next to the group it came
 * from.
 */
package com.briroto.android.api;

import com.briroto.android.core.Builder;

/**
 * Subclasses such as ExtendedShareKeys inherit these static methods and constants, so names
 * reached through a subclass resolve to the values declared here.
 */
public class ShareKeys {
    /**
     * Because the key comes from a method call, it cannot be used as a switch case label. Compare
     * results with equals rather than relying on == identity, which the call does not promise.
     */
    public static String visible() {
        return Builder.createString("visible");
    }
    public static String hidden() {
        return Builder.createString("hidden");
    }
    public static String location() {
        return Builder.createString("location");
    }
    public static String context() {
        return Builder.createString("context");
    }
    public static String facebook() {
        return Builder.createString("facebook");
    }
    public static String twitter() {
        return Builder.createString("twitter");
    }
    public static String evernote() {
        return Builder.createString("evernote");
    }
    public static String googlePlus() {
        return Builder.createString("google_plus");
    }
    public static String pairing() {
        return Builder.createString("pairing");
    }
    public static String phone() {
        return Builder.createString("phone");
    }
    public static String email() {
        return Builder.createString("email");
    }
    /**
     * Literals with underscores, such as invite_client_send and google_plus, differ from their
     * camel-case method names. When tracing a stored key, search for the literal, not the method
     * name.
     */
    public static String inviteClientSend() {
        return Builder.createString("invite_client_send");
    }
    public static String poi() {
        return Builder.createString("poi");
    }
    public static String invite() {
        return Builder.createString("invite");
    }
    public static String unknownValue() {
        return Builder.createString("unknown");
    }
    /**
     * Passes one fixed literal, so every call builds its string from the same input; editing the
     * literal changes what every caller receives.
     */
    public static String idValue() {
        return Builder.createString("559364b74d76b03a2f46096e");
    }
    /**
     * Groups 1 and 2 both run from 1 to 3, so GROUP_1_VALUE_2 == GROUP_2_VALUE_2 is true. Like all
     * fields here, they are inlined into callers at compile time.
     */
    public static final int GROUP_1_VALUE_1 = 1;
    public static final int GROUP_1_VALUE_2 = 2;
    public static final int GROUP_1_VALUE_3 = 3;
    public static final int GROUP_2_VALUE_1 = 1;
    public static final int GROUP_2_VALUE_2 = 2;
    public static final int GROUP_2_VALUE_3 = 3;
    public static final int GROUP_3_VALUE_1 = 1;
    public static final int GROUP_3_VALUE_2 = 2;
    /**
     * Group 4 starts at 0, so an int field left at its default value already equals
     * GROUP_4_VALUE_0 before anything is assigned.
     */
    public static final int GROUP_4_VALUE_0 = 0;
    public static final int GROUP_4_VALUE_1 = 1;
    public static final int GROUP_4_VALUE_2 = 2;
    public static final int GROUP_5_VALUE_1 = 1;
    public static final int GROUP_5_VALUE_2 = 2;
    /**
     * Group 6 is a power-of-two run: 1, 2, 4, then 16 up to 1024, without 8. Combine its members
     * with | and test them with &. For example, 2 | 16 gives 18, the same number as
     * GROUP_7_VALUE_18 and GROUP_8_VALUE_18, so a value of 18 alone cannot tell which group it
     * belongs to.
     */
    public static final int GROUP_6_VALUE_1 = 1;
    public static final int GROUP_6_VALUE_2 = 2;
    public static final int GROUP_6_VALUE_4 = 4;
    public static final int GROUP_6_VALUE_16 = 16;
    public static final int GROUP_6_VALUE_32 = 32;
    public static final int GROUP_6_VALUE_64 = 64;
    public static final int GROUP_6_VALUE_128 = 128;
    public static final int GROUP_6_VALUE_256 = 256;
    public static final int GROUP_6_VALUE_512 = 512;
    public static final int GROUP_6_VALUE_1024 = 1024;
    public static final int GROUP_7_VALUE_18 = 18;
    public static final int GROUP_8_VALUE_18 = 18;
    public static final int GROUP_9_VALUE_0 = 0;
    public static final int GROUP_9_VALUE_1 = 1;
    public static final int GROUP_9_VALUE_2 = 2;
    public static final int GROUP_9_VALUE_3 = 3;
    /**
     * Group 10 counts from 0 to 11, twelve codes in all, while groups 11 and 13 each count from 0
     * to 9.
     */
    public static final int GROUP_10_VALUE_0 = 0;
    public static final int GROUP_10_VALUE_1 = 1;
    public static final int GROUP_10_VALUE_2 = 2;
    public static final int GROUP_10_VALUE_3 = 3;
    public static final int GROUP_10_VALUE_4 = 4;
    public static final int GROUP_10_VALUE_5 = 5;
    public static final int GROUP_10_VALUE_6 = 6;
    public static final int GROUP_10_VALUE_7 = 7;
    public static final int GROUP_10_VALUE_8 = 8;
    public static final int GROUP_10_VALUE_9 = 9;
    public static final int GROUP_10_VALUE_10 = 10;
    public static final int GROUP_10_VALUE_11 = 11;
    public static final int GROUP_11_VALUE_0 = 0;
    public static final int GROUP_11_VALUE_1 = 1;
    public static final int GROUP_11_VALUE_2 = 2;
    public static final int GROUP_11_VALUE_3 = 3;
    public static final int GROUP_11_VALUE_4 = 4;
    public static final int GROUP_11_VALUE_5 = 5;
    public static final int GROUP_11_VALUE_6 = 6;
    public static final int GROUP_11_VALUE_7 = 7;
    public static final int GROUP_11_VALUE_8 = 8;
    public static final int GROUP_11_VALUE_9 = 9;
    public static final int GROUP_12_VALUE_0 = 0;
    public static final int GROUP_12_VALUE_1 = 1;
    public static final int GROUP_12_VALUE_2 = 2;
    public static final int GROUP_12_VALUE_3 = 3;
    public static final int GROUP_13_VALUE_0 = 0;
    public static final int GROUP_13_VALUE_1 = 1;
    public static final int GROUP_13_VALUE_2 = 2;
    public static final int GROUP_13_VALUE_3 = 3;
    public static final int GROUP_13_VALUE_4 = 4;
    public static final int GROUP_13_VALUE_5 = 5;
    public static final int GROUP_13_VALUE_6 = 6;
    public static final int GROUP_13_VALUE_7 = 7;
    public static final int GROUP_13_VALUE_8 = 8;
    public static final int GROUP_13_VALUE_9 = 9;
    public static final int GROUP_14_VALUE_0 = 0;
    public static final int GROUP_14_VALUE_1 = 1;
    public static final int GROUP_14_VALUE_2 = 2;
    public static final int GROUP_15_VALUE_0 = 0;
    public static final int GROUP_15_VALUE_1 = 1;
    public static final int GROUP_15_VALUE_2 = 2;
    public static final int GROUP_15_VALUE_3 = 3;
    /**
     * This is an int -1, while group 17's -1 is a long. An int -1 widens to -1L, so comparing
     * either one with a long holding -1 is true.
     */
    public static final int GROUP_16_VALUE_MINUS_1 = -1;
    public static final long GROUP_17_VALUE_MINUS_1 = -1;
    public static final long GROUP_17_VALUE_0 = 0L;
    /**
     * 281474976710655 is 2 to the 48th minus 1, well above the int maximum of 2147483647. That is
     * why the literal needs the L suffix; without it the source does not compile.
     */
    public static final long GROUP_17_VALUE_281474976710655 = 281474976710655L;
    /**
     * Group 18 is 1, 2, 4 and 8: four single bits whose union is 15.
     */
    public static final int GROUP_18_VALUE_1 = 1;
    public static final int GROUP_18_VALUE_2 = 2;
    public static final int GROUP_18_VALUE_4 = 4;
    public static final int GROUP_18_VALUE_8 = 8;
    public static final int GROUP_19_VALUE_1 = 1;
    public static final int GROUP_20_VALUE_0 = 0;
    public static final int GROUP_20_VALUE_1 = 1;
    public static final int GROUP_20_VALUE_2 = 2;
    public static final int GROUP_20_VALUE_3 = 3;
    public static final int GROUP_20_VALUE_4 = 4;
    public static final int GROUP_20_VALUE_5 = 5;
    public static final int GROUP_21_VALUE_0 = 0;
    public static final int GROUP_21_VALUE_1 = 1;
    public static final int GROUP_22_VALUE_0 = 0;
    public static final int GROUP_22_VALUE_1 = 1;
    public static final int GROUP_22_VALUE_2 = 2;
    public static final int GROUP_22_VALUE_3 = 3;
    public static final int GROUP_22_VALUE_4 = 4;
    public static final int GROUP_22_VALUE_5 = 5;
    public static final int GROUP_22_VALUE_6 = 6;
    public static final int GROUP_22_VALUE_7 = 7;
    public static final int GROUP_23_VALUE_0 = 0;
    public static final int GROUP_23_VALUE_1 = 1;
    public static final int GROUP_23_VALUE_2 = 2;
    public static final int GROUP_24_VALUE_0 = 0;
    public static final int GROUP_24_VALUE_1 = 1;
    public static final int GROUP_24_VALUE_2 = 2;
    public static final int GROUP_25_VALUE_1 = 1;
    public static final int GROUP_25_VALUE_2 = 2;
    public static final int GROUP_25_VALUE_3 = 3;
    public static final int GROUP_25_VALUE_4 = 4;
    public static final int GROUP_25_VALUE_5 = 5;
    public static final int GROUP_25_VALUE_6 = 6;
    public static final int GROUP_25_VALUE_7 = 7;
    public static final int GROUP_25_VALUE_8 = 8;
    public static final int GROUP_25_VALUE_9 = 9;
    public static final int GROUP_26_VALUE_0 = 0;
    public static final int GROUP_26_VALUE_1 = 1;
    public static final int GROUP_27_VALUE_0 = 0;
    public static final int GROUP_27_VALUE_1 = 1;
    public static final int GROUP_27_VALUE_2 = 2;
    public static final int GROUP_27_VALUE_3 = 3;
    public static final int GROUP_27_VALUE_4 = 4;
    public static final int GROUP_28_VALUE_0 = 0;
    public static final int GROUP_28_VALUE_1 = 1;
    public static final int GROUP_28_VALUE_2 = 2;
    public static final int GROUP_28_VALUE_3 = 3;
    public static final int GROUP_29_VALUE_1 = 1;
    public static final int GROUP_29_VALUE_2 = 2;
    public static final int GROUP_29_VALUE_3 = 3;
    public static final int GROUP_30_VALUE_0 = 0;
    public static final int GROUP_30_VALUE_1 = 1;
    public static final int GROUP_30_VALUE_2 = 2;
    /**
     * Group 31 is 0, 16 and 48, where 48 is 16 | 32. Testing (x & 48) == 16 or (x & 48) == 48
     * tells the two nonzero values apart, whereas x & 16 is nonzero for both.
     */
    public static final int GROUP_31_VALUE_0 = 0;
    public static final int GROUP_31_VALUE_16 = 16;
    public static final int GROUP_31_VALUE_48 = 48;
    public static final int GROUP_32_VALUE_1 = 1;
    public static final int GROUP_32_VALUE_2 = 2;
    public static final int GROUP_32_VALUE_4 = 4;
    public static final int GROUP_32_VALUE_8 = 8;
    /**
     * 12 is 4 | 8, the two group 32 flags just above it combined, so x == GROUP_32_VALUE_12 only
     * when both are set and no other bit is.
     */
    public static final int GROUP_32_VALUE_12 = 12;
    /**
     * Group 33, the last one, holds eight single bits from 1 to 128; OR-ing all of them gives 255,
     * the full low byte.
     */
    public static final int GROUP_33_VALUE_1 = 1;
    public static final int GROUP_33_VALUE_2 = 2;
    public static final int GROUP_33_VALUE_4 = 4;
    public static final int GROUP_33_VALUE_8 = 8;
    public static final int GROUP_33_VALUE_16 = 16;
    public static final int GROUP_33_VALUE_32 = 32;
    public static final int GROUP_33_VALUE_64 = 64;
    public static final int GROUP_33_VALUE_128 = 128;
}
