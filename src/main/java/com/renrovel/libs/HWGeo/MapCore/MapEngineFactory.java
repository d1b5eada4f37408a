/*
 * Creates a MapEngine given the listener for its events.
 */
package com.renrovel.libs.HWGeo.MapCore;

public interface MapEngineFactory
{
    MapEngine createEngine(MapEngineListener mapEngineListener);
}
