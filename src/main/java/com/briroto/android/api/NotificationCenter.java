package com.briroto.android.api;

/**
 * The place notifications are collected; the session side adds to it and enables or clears it.
 */
public interface NotificationCenter
{
}
