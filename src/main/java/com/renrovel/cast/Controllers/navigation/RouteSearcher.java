/*
 * Declares the asynchronous routing and reverse-geocoding contract: results come back through
 * RouteListener or AddressListener, each of which has a success method and onError.
 */
package com.renrovel.cast.Controllers.navigation;

import android.location.Location;

import java.util.List;

import objc.HWGo.Models.jni.Address;

public abstract interface RouteSearcher
{
  public abstract void searchRouteWithVia(Location from, Location via, Location to, RouteListener paramRouteListener);

  public abstract void searchRoute(Location from, Location to, RouteListener paramRouteListener);

  public abstract void reverseGeocode(Location paramLocation, AddressListener paramAddressListener);

  public static abstract interface AddressListener
  {
    public abstract void onAddressFound(Address paramAddress);

    public abstract void onError(Error paramError);
  }

  public static abstract interface RouteListener
  {
    /**
     * lastLocation is whatever point the implementation chooses to report; GeoRouteSearcher passes
     * the via point, or null.
     */
    public abstract void onRoutesFound(List routes, Location lastLocation);

    public abstract void onError(Error error);
  }
}
