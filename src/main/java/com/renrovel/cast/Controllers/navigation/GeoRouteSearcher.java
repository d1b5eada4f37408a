/*
 * Implements RouteSearcher on a GeoHelper that is created from the offline service factory and
 * loaded once in the constructor. Both route calls go through one builder, which sets the start,
 * at most one transit point and the finish on a GeoRouteSearch, then forwards the helper's
 * asynchronous result to the listener; reverse geocoding is passed through the same way.
 */
package com.renrovel.cast.Controllers.navigation;

import android.location.Location;

import com.renrovel.offline.geoservices.GeoServiceFactory;
import objc.HWGo.Geo.jni.GeoHelper;
import objc.HWGo.Geo.jni.GeoRouteSearch;

public class GeoRouteSearcher
  implements RouteSearcher
{
  private GeoHelper geoHelper;
  private GeoServiceFactory offlineProvider;

  public GeoRouteSearcher(GeoServiceFactory serviceFactory)
  {
    this.offlineProvider = serviceFactory;

    // The helper is created and loaded here, once; every later search and geocode uses this same
    // instance.
    this.geoHelper = this.offlineProvider.createGeoHelper();
    this.geoHelper.load();
  }

  @Override
  public void searchRoute(Location from, Location to, RouteSearcher.RouteListener listener)
  {
    performRouteSearch(from, null, to, listener);
  }

  @Override
  public void searchRouteWithVia(Location from, Location via, Location to, RouteSearcher.RouteListener listener)
  {
    performRouteSearch(from, via, to, listener);
  }

  private void performRouteSearch(Location from, Location via, Location to, RouteSearcher.RouteListener listener)
  {
    // These checks fail fast before any search is built; via alone may be null.
    if (from == null)
      throw new NullPointerException("Start location can't be NULL");
    else if (to == null)
      throw new NullPointerException("Finish location can't be NULL");
    else if (listener == null)
      throw new NullPointerException("Somebody should listen routing result, MAN!");

    // create search
    GeoRouteSearch search = new GeoRouteSearch();
    search.setStartLocation(from);
    if( via != null)
    {
      search.addTransitLocation(via);
    }
    search.setFinishLocation(to);

    // perform search
    this.geoHelper.findRoutesForSearch(search, (routes, error) ->
    {
      if (error == null)
      {
        // The via point is handed back as the listener's lastLocation, so it is null for
        // searchRoute.
        listener.onRoutesFound(routes, via);
      } else
      {
        // The helper's error is not passed on; the listener receives a new, empty Error instead.
        listener.onError(new Error());
      }
    });
  }

  @Override
  public void reverseGeocode(Location point, RouteSearcher.AddressListener listener)
  {
    // perform search
    this.geoHelper.findAddressForLocation(point, (address, error) ->
    {
      if (error != null) {
        listener.onError(new Error());
      } else {
        listener.onAddressFound(address);
      }
    });
  }
}
