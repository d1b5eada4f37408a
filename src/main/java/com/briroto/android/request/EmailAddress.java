/*
 * Labeled item for an email: the address is stored as the key and returned by getAddress, with
 * kind fixed at 4 and rank at 0.
 */
package com.briroto.android.request;

public class EmailAddress extends AbstractLabeledItem {
    public EmailAddress(String email, String label) {
        this.key = email;
        this.label = label;
        this.value = normalize(label);
    }

    @Override
    public int getKind() {
        return 4;
    }

    @Override
    public int getRank() {
        return 0;
    }

    @Override
    public String getAddress() {
        return key;
    }

    /**
     * Trims and lower-cases, so " Home " becomes "home"; null stays null.
     */
    public static String normalize(String number) {
        return (null != number) ? number.trim().toLowerCase() : null;
    }
}
