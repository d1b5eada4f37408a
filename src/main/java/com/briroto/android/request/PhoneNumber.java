/*
 * Labeled item for a phone number: the raw number is the key and the address, kind is fixed at 1,
 * and rank comes from parseKind.
 */
package com.briroto.android.request;

public class PhoneNumber extends AbstractLabeledItem {
    public PhoneNumber(String number, String label) {
        this.key = number;
        this.label = label;
        this.value = normalize(label);
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public int getRank() {
        return parseKind(key);
    }

    @Override
    public String getAddress() {
        return key;
    }

    public static String normalize(String number) {
        String output = null;

        // Keeps only digits and '+' in their order, so "+1 (234) 567-89" becomes "+123456789"; an
        // empty string gives an empty string and null gives null.
        if (null != number) {
            // Just cheaply clean any extraneous data.
            int size = number.length();
            StringBuilder builder = new StringBuilder(size);
            char[] data = number.toCharArray();
            for (int i=0; i<size; ++i) {
                char ch = data[i];
                if (('0' <= ch && ch <= '9') || '+' == ch) {
                    builder.append(ch);
                }
            }
            output = builder.toString();
        }

        return output;
    }

    public static int parseKind(String label) {
        // 10 is the fallback for null or unmatched input; matching ignores case, so "Mobile" gives
        // 0, "iPhone" 1 and "WORK" 2.
        int kind = 10;

        if (null != label) {
            if (label.equalsIgnoreCase("mobile")) {
                kind = 0;
            } else if (label.equalsIgnoreCase("iphone")) {
                kind = 1;
            } else if (label.equalsIgnoreCase("work")) {
                kind = 2;
            }
        }

        return kind;
    }
}
