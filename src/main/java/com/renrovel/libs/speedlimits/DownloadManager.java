/*
 * Declares a class with no fields or methods of its own.
 */
package com.renrovel.libs.speedlimits;

public class DownloadManager {
}
