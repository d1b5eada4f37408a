/*
 * Subclasses BitFlags with an empty body, adding no fields or methods of its own.
 */
package com.briroto.android.api;

public class BrirotoBase extends BitFlags
{
}
