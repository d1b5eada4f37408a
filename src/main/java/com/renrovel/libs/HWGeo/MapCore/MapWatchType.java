/*
 * Modes refreshWatch uses to decide whether location updates move the camera.
 */
package com.renrovel.libs.HWGeo.MapCore;

public enum MapWatchType
{
    UIMapWatchTypeNone,
    UIMapWatchTypeCurrentPosition,
    UIMapWatchTypeCurrentPositionWithCourse,
    UIMapWatchTypeCurrentPositionWithCourseAndScaleOfSpeed
}
