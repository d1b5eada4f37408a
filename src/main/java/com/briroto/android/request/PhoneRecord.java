/*
 * Identity exposing an integer kind plus a number and a label as strings.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

public interface PhoneRecord extends Identity {
    public int getKind();

    public String getNumber();

    public String getLabel();
}
