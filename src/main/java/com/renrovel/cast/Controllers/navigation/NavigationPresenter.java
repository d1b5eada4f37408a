/*
 * Coordinates route search, route choice and turn-by-turn navigation for a navigation view, and
 * keeps the user's home, work and saved addresses in step with it. State moves through three
 * phases held in fields: idle (no routes, no selected route), choosing among found routes (routes
 * set) and navigating (selectedRoute set, with routes cleared by startNavigation); stopNavigation
 * and resetState return it to idle. Route requests go through the injected RouteSearcher, and
 * their callbacks overwrite that state and redraw the view. The navigator, locator and map module
 * come from the shared data context and are observed between start and detachView. Navigation
 * either runs in-app through the geo navigator or is handed to an external app chosen in settings,
 * after which in-app state is stopped.
 */
package com.renrovel.cast.Controllers.navigation;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.FloatingBackButtonService;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.Navigation.HCNavigationExtraPanel;
import com.renrovel.cast.View.Navigation.HCRouteSelectorAndStartPanel;
import com.renrovel.cast.presenter.BasePresenter;
import com.renrovel.cast.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.Route;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;
import objc.HWGo.Offline.jni.MapGeoNavigatorModule;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWGo.Offline.jni.VoiceModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWSettings.jni.HWSettings;
import objc.jnisupport.jni.JNIObject;

public class NavigationPresenter
  extends BasePresenter<NavigationContract.NavigationViewCallbacks>
  implements NavigationContract.NavigationActions, HCRouteSelectorAndStartPanel.RouteSelectionListener, HCNavigationExtraPanel.ExtraPanelDelegate
{
  /**
   * The collaborators below are looked up in the shared data context by string key and cast in the
   * constructor.
   */
  private HWGeoNavigator geoNavigator;
  private HWGeoLocator geoLocator;
  private HWDataContext dataContext;
  private AddressUtil addressUtil;
  private RouteSearcher routeSearcher;
  private UserManager userManager;

  private HWSettings settings;
  /**
   * Set only by loadHomeAndWorkAddresses; routeToHome and routeToWork need them to be non-null.
   */
  private Address homeAddress, workAddress;

  /**
   * Address search results stored by handleAddresses; confirmAddress uses the first entry.
   */
  private List<Address> addresses;
  /**
   * Candidate routes while the user is choosing; when this is non-null and selectedRoute is null,
   * the presenter is in the selection phase.
   */
  private List<Route> routes;
  /**
   * The route being navigated; startNavigation sets it and clears routes.
   */
  private Route selectedRoute;
  /**
   * Extra point reported by the route searcher along with the results and passed to the view for
   * drawing; with GeoRouteSearcher it is null after plain searches.
   */
  private Location lastLocation;

  /**
   * Index of the highlighted route: 0 after each search result, and -1 after resetState, meaning
   * none.
   */
  private int selectedIndex = -1;

  private MapGeoNavigatorModule mapNavigatorModule;

  private AnalyticsTracker analytics;

  /**
   * Listens for two local broadcasts: one clears all routing state, the other reloads home and
   * work after the addresses change.
   */
  private BroadcastReceiver navigationReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ("stop_navigation_from_gl".equals(intent.getAction()))
      {
        // Only the fields are cleared; the navigator and the view are not touched here.
        resetState();
      }
      else if("did_address_change".equals(intent.getAction()))
      {
        loadHomeAndWorkAddresses();
      }
    }
  };

  public NavigationPresenter(@NonNull RouteSearcher routeSearcher, @NonNull HWDataContext dataContext)
  {
    this.routeSearcher = routeSearcher;
    this.dataContext = dataContext;
    this.addressUtil = (AddressUtil)dataContext.get("AddressUtil");
    this.userManager = (UserManager) dataContext.get("UserManager");
    this.geoLocator = (HWGeoLocator)dataContext.get("CommonDataContextKeyGeoLocator");
    this.geoNavigator = (HWGeoNavigator)dataContext.get("CommonDataContextKeyGeoNavigator");
    this.settings = (HWSettings)dataContext.get("Settings");
    this.analytics = (AnalyticsTracker)dataContext.get("AnalyticsCommonDataContextKey");


    // The map module is needed to observe the active track and to count transit points.
    this.mapNavigatorModule = (MapGeoNavigatorModule) this.geoNavigator.getModule("MapGeoNavigatorModuleKey");

    // The same receiver is registered with two filters, one for each action.
    LocalBroadcastManager.getInstance(HCApplication.instance).registerReceiver(navigationReceiver, new IntentFilter("stop_navigation_from_gl"));
    LocalBroadcastManager.getInstance(HCApplication.instance).registerReceiver(navigationReceiver, new IntentFilter("did_address_change"));

  }

  @Override
  public boolean isViewAttached()
  {
    return super.isViewAttached();
  }

  @Override
  public void start()
  {
    // Observation restarts on every start and is stopped again in detachView.
    observeLocations();

    // Restores the view from the current state. A pending choice shows the route list with the
    // first entry highlighted, an active route redraws that single route, and home and work are
    // reloaded only when idle.
    if ((this.routes != null) && (this.routes.size() > 0) && (this.selectedRoute == null))
    {
      this.view.showRouteSelection(this.routes, 0, this.lastLocation);
    }
    else if (this.selectedRoute != null)
    {
      List<Route> routes = new ArrayList<>();
      routes.add(this.selectedRoute);
      this.view.showRoute(routes, lastLocation);
    }
    else
    {
      loadHomeAndWorkAddresses();
    }

    // The current fix is pushed through both view callbacks without waiting for the next locator
    // notification.
    if (this.geoLocator.getCurrentLocation() != null)
    {
      this.view.onLocationUpdate(this.geoLocator.getCurrentLocation());
      this.view.onLocationUpdateSilently(this.geoLocator.getCurrentLocation());
    }
  }

  @Override
  public void detachView()
  {
    super.detachView();
    // Stops both notifications that observeLocations registered for this presenter.
    removeObservers();
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void onStop()
  {
  }

  @Override
  public void loadHomeAndWorkAddresses()
  {
    // Cleared first, so a list without a home or work entry leaves them null rather than stale.
    this.homeAddress = null;
    this.workAddress = null;

    this.addressUtil.loadFavoriteAddresses(userManager.getCurrentUser().getLocalID(), list ->
    {
      // The loop exits once both are set; until then, a later entry of the same subtype overwrites
      // an earlier one.
      for (Address address : list)
      {
        if(address.getSubType().equals(CloudAddress.AddressSubTypeHome))
        {
          this.homeAddress = address;
        }

        if(address.getSubType().equals(CloudAddress.AddressSubTypeWork))
        {
          this.workAddress = address;
        }

        if(this.homeAddress != null && this.workAddress != null)
        {
          break;
        }
      }

      // The load is asynchronous, so the view may have detached by the time it returns; the fields
      // are still updated.
      if (this.view == null)
      {
        return;
      }

      // The shortcut buttons appear only while idle, with no route list and no route being
      // navigated.
      if (this.homeAddress != null  && this.routes == null && this.selectedRoute == null)
      {
        this.view.showHomeButton();
      } else
      {
        this.view.hideHomeButton();
      }

      if (workAddress != null && this.routes == null && this.selectedRoute == null)
      {
        this.view.showWorkButton();
      } else
      {
        this.view.hideWorkButton();
      }

    });
  }

  @Override
  public void handleAddresses(HashMap<String, Object> result)
  {
    // Expects "addresses" as a List<Address> and, optionally, "type" as a String subtype. Example:
    // a single result with type home goes to showHomeAddress, a single result with no type starts
    // routing to it, and two or more results are only listed.
    if(result.containsKey("addresses"))
    {
      this.addresses = (List<Address>) result.get("addresses");

      if(this.addresses != null && this.addresses.size() > 0)
      {
        this.view.showAddresses(this.addresses);

        if(this.addresses.size() == 1)
        {
          Address address = this.addresses.get(0);

          // The empty default makes a missing type fall through to routing.
          String sub = "";

          if(result.containsKey("type"))
          {
            sub = ((String) result.get("type"));
          }

          if(sub.equals(CloudAddress.AddressSubTypeHome))
          {
            this.view.showHomeAddress(this.addresses);
          }else if(sub.equals(CloudAddress.AddressSubTypeWork))
          {
            this.view.showWorkAddress(this.addresses);
          }
          else {
            routeFromLocation(address.getLocation());
          }
        }
      }
    }
  }

  private void observeLocations()
  {
    HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, this.geoLocator , () ->
    {
      showLocation(this.geoLocator.getCurrentLocation());
    });

    // Redraws the track whenever the map module's active track changes.
    HWObserverHelper.getInstance().startNotify(this, MapGeoNavigatorModule.ObservingKeyActiveMapTrack, this.mapNavigatorModule , () ->
    {
      updateMapTrack();
    });
  }

  private void updateMapTrack()
  {
    if(this.mapNavigatorModule.getActiveMapTrack() != null)
    {
      // With more than one transit location, the first one is drawn as the marker; otherwise the
      // point from the last search is drawn.
      if(this.mapNavigatorModule.getTransiteLocations() != null && this.mapNavigatorModule.getTransiteLocations().size() > 1)
      {
        this.view.showTrack(this.mapNavigatorModule.getActiveMapTrack(), this.mapNavigatorModule.getTransiteLocations().get(0));
      }
      else {
        this.view.showTrack(this.mapNavigatorModule.getActiveMapTrack(), lastLocation);
      }
    }
  }

  private void removeObservers()
  {
    HWObserverHelper.getInstance().stopNotify(this);
  }

  private void showLocation(Location location)
  {
    this.view.onLocationUpdate(location);
  }

  private void routeFromLocation(Location location)
  {
    // While idle this is a plain search to the location. Otherwise it searches from the current
    // fix through the location to the finish of the first listed route, or to the finish of the
    // navigated route when no list is held, so a picked address becomes a transit point.
    if (this.routes == null && this.selectedRoute == null)
    {
      searchRouteFrom(location);
    }
    else if (this.routes != null || this.selectedRoute != null)
    {
      if (this.routes != null && this.routes.size() > 0)
      {
        searchRoute(location, this.routes.get(0).getOriginalFinishLocation());
      }
      else
      {
        searchRoute(location, this.selectedRoute.getOriginalFinishLocation());
      }
    }
  }

  @Override
  public void onNavigationActiveChanged(boolean isActive)
  {
    // Only activation is handled here; the panel is hidden by onNavigationStopped, stopNavigation
    // and refreshView.
    if (isActive)
    {
      this.view.showExtraPanel();
    }
  }

  @Override
  public void onLocationUpdate(@NonNull Location location)
  {
    // The current position button is offered whenever there is a route list or a navigated route.
    if (this.routes != null)
    {
      this.view.showCurrentPositionButton();
    }
    else if (this.selectedRoute != null)
    {
      this.view.showCurrentPositionButton();
    }
  }

  @Override
  public void onTrackLocation(@NonNull Location location)
  {
    // Without an active route, the tapped location becomes the destination; with one, it is routed
    // through as a transit point.
    if (this.selectedRoute == null)
    {
      searchRouteFrom(location);
    }
    else
    {
      routeFromLocation(location);
    }
  }

  @Override
  public void onRouteLocation(@NonNull Location location)
  {
    searchRouteFrom(location);
  }

  private void searchRoute(Location location, Location start)
  {
    // Searches from the current fix, via location, to the second argument, which callers pass as
    // the finish of the existing route.
    Location local = this.geoLocator.getCurrentLocation();

    this.routeSearcher.searchRouteWithVia(local, location, start, new RouteSearcher.RouteListener()
    {
      @Override
      public void onRoutesFound(List routes, Location lastLocation)
      {
        // Checked before stopNavigation, because stopNavigation clears selectedRoute through
        // resetState.
        if (NavigationPresenter.this.selectedRoute != null)
        {
          NavigationPresenter.this.stopNavigation();

          // While navigating, the rerouted result is not offered for choice: the fastest route is
          // started directly.
          Route route = NavigationPresenter.this.pickShortestRoute(routes);

          // Assigned after stopNavigation, whose resetState would otherwise clear it.
          NavigationPresenter.this.lastLocation = lastLocation;

          NavigationPresenter.this.startNavigation(route);
        }
        else
        {
          NavigationPresenter.this.stopNavigation();

          NavigationPresenter.this.routes = routes;
          NavigationPresenter.this.lastLocation = lastLocation;
          NavigationPresenter.this.selectedIndex = 0;
          // The callback can arrive after the view has detached, so the state is stored but the
          // view is skipped.
          if (NavigationPresenter.this.view != null)
          {
            NavigationPresenter.this.view.showRouteSelection(routes, 0, NavigationPresenter.this.lastLocation);
          }
        }
      }

      // A failed search is ignored, leaving both state and view unchanged.
      @Override
      public void onError(Error error)
      {
      }
    });
  }

  // picks the route with the smallest time value; on ties the later one wins
  @Nullable
  private Route pickShortestRoute(List<Route> routes)
  {
    Route route = null;
    // The comparison is <=, so any route beats it. An empty list returns null.
    long time = Long.MAX_VALUE;
    // Example: times of 600, 540 and 540 select the third route.
    for (Route r : routes)
    {
      long routeTime = r.getTime().getTime();
      if (routeTime <= time)
      {
        time = routeTime;
        route = r;
      }
    }
    return route;
  }

  private void searchRouteFrom(Location location)
  {
    Location local = this.geoLocator.getCurrentLocation();

    // A plain search from the current fix to location with no via point; its result replaces any
    // held routes and ends navigation.
    this.routeSearcher.searchRoute(local, location, new RouteSearcher.RouteListener()
    {
      @Override
      public void onRoutesFound(List routes, Location lastLocation)
      {
        // Any running navigation is stopped first; this also clears routes and lastLocation, which
        // are set again just after.
        NavigationPresenter.this.stopNavigation();

        NavigationPresenter.this.routes = routes;
        NavigationPresenter.this.lastLocation = lastLocation;
        NavigationPresenter.this.selectedIndex = 0;
        if (NavigationPresenter.this.view != null)
        {
          NavigationPresenter.this.view.showRouteSelection(NavigationPresenter.this.routes, 0, NavigationPresenter.this.lastLocation);
        }
      }

      @Override
      public void onError(Error error)
      {
      }
    });
  }

  @Override
  public void clearRoute()
  {
    // Only the view is reset; the presenter's state is kept.
    this.view.resetNavigation();
  }

  @Override
  public void onNavigationStopped()
  {
    this.view.hideExtraPanel();
    this.view.resetNavigation();
  }

  @Override
  public void stopNavigation()
  {
    // The traveled distance is reported with the automatic flag set to false, and only when a
    // route was being navigated.
    if (this.selectedRoute != null)
    {
      TripInfoGeoNavigationModule module = (TripInfoGeoNavigationModule) geoNavigator.getModule("TripInfoGeoNavigationModuleKey");

      double distanceKm = HWGeo.metersToKilometers(module.getTraveledDistance());

      analytics.trackNavigationFinishedAutomatically(false, distanceKm);
    }

    resetState();

    // Track navigation is cancelled and stopped before general navigation is stopped and then
    // started again.
    this.geoNavigator.cancelNavigationOnTrack();
    this.geoNavigator.stopNavigationOnTrack();
    this.geoNavigator.stopNavigation();
    this.geoNavigator.startNavigation();

    if (this.view != null)
    {
      this.view.resetNavigation();
      this.view.hideExtraPanel();
    }
  }

  @Override
  public void refreshView()
  {
    this.view.hideExtraPanel();
  }

  @Override
  public void toggleVoice()
  {
    // Each call looks the module up again by key; without a voice module nothing changes.
    if (this.geoNavigator.getModule("VoiceModule") != null)
    {
      boolean enabled = ((VoiceModule) this.geoNavigator.getModule("VoiceModule")).isEnabled();

      ((VoiceModule) this.geoNavigator.getModule("VoiceModule")).setEnabled(!enabled);
      this.view.showCurrentPositionButton();
    }
  }

  @Override
  public boolean isVoiceEnabled()
  {
    return (this.geoNavigator.getModule("VoiceModule") != null) && (((VoiceModule) this.geoNavigator.getModule("VoiceModule")).isEnabled());
  }

  @Override
  public boolean hasVoiceSupport()
  {
    // Voice support is reported unconditionally, even when no voice module is registered.
    return true;
  }

  @Override
  public void onRouteSelected(int index)
  {
    // Redraws only when the index actually changes; routes must be non-null here.
    if (this.selectedIndex != index)
    {
      this.selectedIndex = index;
      this.view.showRouteSelection(this.routes, this.selectedIndex, this.lastLocation);
    }
  }

  @Override
  public void startNavigation(Route route)
  {
    // Clearing routes moves the presenter from the selection phase to navigating.
    this.routes = null;

    this.selectedRoute = route;

    // Defaults to in-app navigation when no navigation app is stored in settings; in that case the
    // analytics type stays empty.
    String app = "SettingsKeyNavigationAppRenrovel";

    String type = "";

    if (this.settings.hasSettings("SettingsKeyNavigationApp"))
    {
      app = this.settings.getPropertyRecord("SettingsKeyNavigationApp").getStringValue();

      // Example: a stored value of SettingsKeyNavigationYaNavi matches none of these branches, so
      // the analytics type stays empty, yet it still takes the external branch below.
      if ("SettingsKeyNavigationAppWaze".equals(app))
      {
        type = "navigation_waze";
      }
      else if ("SettingsKeyNavigationAppGoogle".equals(app))
      {
        type = "navigation_google";
      }
      else if ("SettingsKeyNavigationAppRenrovel".equals(app))
      {
        type = "navigation_renrovel";
      }
    }

    this.analytics.trackNavigationStarted(type);

    // Any app value other than the in-app one goes external, including values that launch no
    // intent.
    if (!"SettingsKeyNavigationAppRenrovel".equals(app))
    {
      openExternalNavigation(app, route.getOriginalFinishLocation());
    }
    else
    {
      List<Route> routes = new ArrayList<>();
      routes.add(this.selectedRoute);

      if (this.view != null)
      {
        this.view.showRoute(routes, this.lastLocation);
      }

      startRenrovelNavigation();
    }
  }

  private void openExternalNavigation(String app, Location location)
  {
    HCApplication.instance.externalScreen.prepareForExternalNavigation();

    try
    {
      if ("SettingsKeyNavigationAppWaze".equals(app))
      {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + location.getLatitude() + "," + location.getLongitude() + "&navigate=yes"));
          // NEW_TASK is required because the activity is started from the application context
          // rather than from an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          HCApplication.instance.getApplicationContext().startActivity(intent);
      }
      else if ("SettingsKeyNavigationAppGoogle".equals(app))
      {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + location.getLatitude() + "," + location.getLongitude() + "&mode=d"));
          // Setting the package limits the intent to that app, so ActivityNotFoundException is
          // thrown when the app is not installed.
          intent.setPackage("com.google.android.apps.maps");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          HCApplication.instance.getApplicationContext().startActivity(intent);
      }
      else if ("SettingsKeyNavigationYaNavi".equals(app))
      {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yandexnavi://build_route_on_map?lat_to=" + location.getLatitude() + "&lon_to=" + location.getLongitude()));
          intent.setPackage("ru.yandex.yandexnavi");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          HCApplication.instance.getApplicationContext().startActivity(intent);
      }

      // After a successful launch, the floating back button service is started with the current
      // settings; a missing app skips this through the catch.
      FloatingBackButtonService.setSettings(this.settings);

      Intent floatingServiceIntent = new Intent(HCApplication.appContext, FloatingBackButtonService.class);

      HCApplication.appContext.startService(floatingServiceIntent);
    }
    catch (ActivityNotFoundException e)
    {
      this.view.showToast("\u0421heck the application is installed");
    }

    // In-app state is always stopped once the external app has been asked to navigate, even when
    // the launch failed. Because selectedRoute is set at this point, this also reports the finish
    // to analytics.
    stopNavigation();
  }

  private void startRenrovelNavigation()
  {
    // The same dictionary is both stored as additional data and passed to startTrackNavigation.
    HWDictionary params = new HWDictionary();
    params.setObject(this.selectedRoute.getGeoRoute(), "fullRoute");

    HWLocation finishLocation = HWLocation.fromLocation(this.selectedRoute.getOriginalFinishLocation());
    params.setObject(finishLocation, "finishLocation");
    // Released right after being put into params. finishLocation and transiteLocations are not used after this.
    JNIObject.markAsFree(finishLocation);

    List<HWLocation> transiteLocations = this.selectedRoute.getOriginalTransiteLocations();
    params.setArray(transiteLocations, "transiteLocations");
    JNIObject.markAsFree(transiteLocations);

    // Traffic infos are parsed from the route's traffic-data property string.
    params.setArray(HWGeoTrafficCalculator.parseTrafficInfos(this.selectedRoute.getProperties().getStringForType(Route.RoutePropTypeTrafficData)), "traffic");

    this.geoNavigator.setAdditionalData(params);

    // Completion handler: reports the finish with the success flag only when the route distance is
    // above 0 km, stops navigation, then marks the app navigation state as free in settings.
    this.geoNavigator.startTrackNavigation(this.selectedRoute, params, (error, success) ->
    {
      Log.d("TAG", "navigation finished");

      double distanceKm = HWGeo.metersToKilometers(this.selectedRoute.getDistance());

      if( distanceKm > 0.0)
        this.analytics.trackNavigationFinishedAutomatically(success, distanceKm);

      stopNavigation();

      this.settings.setString("AppNavigationState", "AppNavigationStateFree");
    });

    // The destination is remembered as a saved address: the route's last address when it has any,
    // otherwise the reverse-geocoded finish location.
    if ((this.selectedRoute.getAddresses() != null) && (this.selectedRoute.getAddresses().size() > 0))
    {
      Address last = this.selectedRoute.getAddresses().get(this.selectedRoute.getAddresses().size() - 1);
      saveAddressIfNew(last);
    }
    else
    {
      this.routeSearcher.reverseGeocode(this.selectedRoute.getOriginalFinishLocation(), new RouteSearcher.AddressListener()
      {
        @Override
        public void onAddressFound(Address address)
        {
          NavigationPresenter.this.saveAddressIfNew(address);
        }

        @Override
        public void onError(Error error)
        {
        }
      });
    }
  }

  private void saveAddressIfNew(Address paramAddress)
  {
    checkAddressExists(this.addressUtil, this.userManager, paramAddress, new BooleanCallback()
    {
      @Override
      public void onResult(boolean exists)
      {
        // A new address that is not home or work is relabelled as saved before it is stored; a new
        // home or work address keeps its subtype; an address that already exists is not saved
        // again.
        if ((!exists) && (!paramAddress.getSubType().equals(Address.AddressSubTypeHome)) && (!paramAddress.getSubType().equals(Address.AddressSubTypeWork)))
        {
          paramAddress.setSubType(Address.AddressSubTypeSaved);
          NavigationPresenter.this.addressUtil.saveAndCheckAddress(paramAddress, NavigationPresenter.this.userManager.getCurrentUser().getLocalID(), () -> {
            Log.d("TAG", "saved address");
          });
        }else if(!exists )
        {
          NavigationPresenter.this.addressUtil.saveAndCheckAddress(paramAddress, NavigationPresenter.this.userManager.getCurrentUser().getLocalID(), () -> {
            Log.d("TAG", "saved  home/work address");
          });
        }
      }
    });
  }

  private void checkAddressExists(AddressUtil addressUtil, UserManager userManager, final Address paramAddress, final BooleanCallback paramBooleanCallback)
  {
    addressUtil.loadFavoriteAddresses(userManager.getCurrentUser().getLocalID(), addresses ->
    {
      boolean found = false;
      for (Iterator iterator = addresses.iterator(); iterator.hasNext(); )
      {
        Address address = (Address) iterator.next();

        // A favorite matches when street and build number are equal, or when longitude and
        // latitude are exactly equal as doubles.
        if (((address.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue().equals(paramAddress.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue())) && (address.getProperties().getProperty(Address.AddressPropTypeBuildNumber).getStringValue().equals(paramAddress.getProperties().getProperty(Address.AddressPropTypeBuildNumber).getStringValue()))) || ((address.getProperties().getProperty(Address.AddressPropTypeLon).getDoubleValue() == paramAddress.getProperties().getProperty(Address.AddressPropTypeLon).getDoubleValue()) && (address.getProperties().getProperty(Address.AddressPropTypeLat).getDoubleValue() == paramAddress.getProperties().getProperty(Address.AddressPropTypeLat).getDoubleValue())))
        {
          found = true;
        }
      }
      paramBooleanCallback.onResult(found);
    });
  }

  @Override
  public void confirmAddress()
  {
    // Requires handleAddresses to have stored at least one address.
    final Address paramAddress = this.addresses.get(0);

    findMatchingAddress(this.addressUtil, this.userManager, paramAddress, (exists, subType) ->
    {
      // already saved under another type
      if (exists && !TextUtils.equals(subType, paramAddress.getSubType()))
      {
        // A match already stored as a favorite is allowed without a message; any other differing
        // subtype shows the toast and nothing is saved. Example: confirming a home address that
        // matches the saved work address shows the toast.
        if (!TextUtils.equals(subType, CloudAddress.AddressSubTypeFavorite))
        {
          this.view.showToast("Home and Work location should be different");
        }
      }
      else
      {
        // Reached when there is no match or the subtype is the same; saveAddressIfNew repeats the
        // lookup and saves only when nothing is found.
        saveAddressIfNew(paramAddress);

        if(paramAddress.getSubType().equals(CloudAddress.AddressSubTypeHome))
        {
          this.view.showToast(R.string.can_change_home_address);
        }else if(paramAddress.getSubType().equals(CloudAddress.AddressSubTypeWork))
        {
          this.view.showToast(R.string.can_change_work_address);
        }
      }

      // The view is reset in every branch.
      this.view.resetNavigation();

    });
  }

  private void findMatchingAddress(AddressUtil util, UserManager manager, final Address address, final AddressMatchCallback callback)
  {
    util.loadFavoriteAddresses(manager.getCurrentUser().getLocalID(), addresses ->
    {
      boolean found = false;
      // Stays empty when nothing matches; with several matches, the last match's subtype is
      // reported.
      String sub = "";
      for (Address adr : addresses)
      {
        if (((adr.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue().equals(address.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue())) && (adr.getProperties().getProperty(Address.AddressPropTypeBuildNumber).getStringValue().equals(address.getProperties().getProperty(Address.AddressPropTypeBuildNumber).getStringValue()))) || ((adr.getProperties().getProperty(Address.AddressPropTypeLon).getDoubleValue() == address.getProperties().getProperty(Address.AddressPropTypeLon).getDoubleValue()) && (adr.getProperties().getProperty(Address.AddressPropTypeLat).getDoubleValue() == address.getProperties().getProperty(Address.AddressPropTypeLat).getDoubleValue())))
        {
          found = true;
          sub = adr.getSubType();
        }
      }
      callback.onMatch(found, sub);
    });
  }

  @Override
  public void dismissRouting()
  {
    // Unlike stopNavigation, this leaves the navigator and analytics untouched.
    this.view.resetNavigation();

    resetState();
  }

  @Override
  public void refreshRoute()
  {
    // Without a current fix nothing happens, and the current position button stays as it was.
    if (this.geoLocator.getCurrentLocation() != null)
    {
      this.view.onLocationUpdateSilently(this.geoLocator.getCurrentLocation());

      this.view.onLocationUpdate(this.geoLocator.getCurrentLocation());

      this.view.hideCurrentPositionButton();
    }
  }

  // The extra panel's actions during navigation

  @Override
  public void onTransitePointClicked()
  {
    // The address picked in search comes back through handleAddresses and becomes a transit point.
    this.view.hideExtraPanel();
    this.view.openSearch();
  }

  @Override
  public void onFinishTransiteClicked()
  {
    // Finishing from the panel ends the whole navigation through stopNavigation.
    stopNavigation();
  }

  @Override
  public void onClosePanelClicked()
  {
    this.view.hideExtraPanel();
  }

  @Override
  public void onVoiceAssistClicked()
  {
    toggleVoice();
  }

  @Override
  public boolean isVoiceAssistEnabled()
  {
    return isVoiceEnabled();
  }

  @Override
  public boolean hasTransitePoints()
  {
    // More than one transit location counts as having transit points, the same threshold
    // updateMapTrack uses.
    return this.mapNavigatorModule.getTransiteLocations() != null && this.mapNavigatorModule.getTransiteLocations().size() > 1;
  }

  /**
   * Clears only presenter fields; callers stop the navigator or reset the view themselves.
   */
  private void resetState()
  {
    routes = null;
    lastLocation = null;
    selectedRoute = null;
    addresses = null;
    selectedIndex = -1;
  }

  @Override
  public void onStartNavigation(int index)
  {
    // The index must be valid for the current route list, which is null outside the selection
    // phase.
    startNavigation(this.routes.get(index));
  }

  @Override
  public void routeToHome()
  {
    // Needs a loaded home address; the button that triggers this is shown only when one exists.
    searchRouteFrom(this.homeAddress.getLocation());
  }

  @Override
  public void routeToWork()
  {
    // The same precondition applies to the work address.
    searchRouteFrom(this.workAddress.getLocation());
  }

  private static abstract interface BooleanCallback
  {
    public abstract void onResult(boolean result);
  }

  private static abstract interface AddressMatchCallback
  {
    public abstract void onMatch(boolean exists, String subType);
  }
}
