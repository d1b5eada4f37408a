/*
 * Holds fixed compile-time constants for the Crashlytics library build. It is a release, non-debug
 * build with no flavor, and its artifact, version name and build number reappear together in the
 * SDK version string.
 */
package com.crashlytics.android;

/**
 * Build config values of the Crashlytics library.
 */
public final class CrashlyticsBuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.crashlytics.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.9.5";

    public static final String ARTIFACT_ID = "crashlytics";
    public static final String BUILD_NUMBER = "27";
    public static final String SDK_VERSION_STRING = "!SDK-VERSION-STRING!:com.crashlytics.sdk.android:crashlytics:2.9.5.27";
    public static final String SDK_PACKAGE_NAME = "com.crashlytics.sdk.android";
}
