/*
 * Declares a public subclass of DevToolsCore that adds no members of its own.
 */
package com.briroto.android.devtools;

public class DevToolsBase extends DevToolsCore {

}
