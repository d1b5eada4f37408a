package com.briroto.android.api;

/**
 * Adds nothing; it inherits every key and constant of ShareKeys.
 */
public class ExtendedShareKeys extends ShareKeys {
}
