/*
 * Runs the map screen that finds, shows and follows driving routes, moving between five states:
 * idle, address results, home or work setup, route choices and active navigation. Inputs come from
 * "addresses", "route" and "type" params (attach or loadArguments), from map callbacks and from
 * the two panels. refreshState works out a state from those inputs and from the shared
 * RouteKeeper, and setState then sets which controls are visible. Route searches run through
 * GeoHelper callbacks that fill the route panel and RouteKeeper; startNavigation hands the chosen
 * route to HWGeoNavigator and resetNavigation returns everything to idle. When the navigation-app
 * setting names another app, destinations are sent to that app with a view Intent instead.
 */
package com.renrovel.cast.Controllers.navigation;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.FloatingBackButtonService;
import com.renrovel.cast.BLL.errors.ErrorMessageResolver;
import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashController;
import com.renrovel.cast.View.HWImageButton;
import com.renrovel.cast.View.Navigation.HCMapContainer;
import com.renrovel.cast.View.Navigation.HCNavigationExtraPanel;
import com.renrovel.cast.View.Navigation.HCRouteSelectorAndStartPanel;
import com.renrovel.cast.View.Navigation.NavigationMapListener;
import com.renrovel.cast.android.R;
import com.renrovel.offline.geoservices.GeoServiceFactory;
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.offline.views.UICarouselWidgetContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWGo.Geo.jni.GeoHelper;
import objc.HWGo.Geo.jni.GeoRouteSearch;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.Route;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;
import objc.HWGo.Offline.jni.InstantRebuildRouteNavigatorModule;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWGo.Offline.jni.VoiceModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWSettings.jni.HWSettings;
import objc.jnisupport.jni.JNIObject;

/**
 * Marked deprecated. It still acts as delegate for the extra panel, the route selector panel and
 * the map container, and each of them calls back into the interface methods overridden near the
 * end of the class.
 */
@Deprecated
public class NavigationController2 extends BaseController implements HCNavigationExtraPanel.ExtraPanelDelegate, HCRouteSelectorAndStartPanel.RouteSelectionListener, NavigationMapListener {
    /**
     * Action name sent through dispatchAction in two ways: with a map holding the started route
     * under "route" in startNavigation, and with null params when setState enters the idle state.
     */
    public static final String PROCESS_ROUTE_ACTION = "HCNavigationControllerAction_ProcessRoute";

    /**
     * Bundle key under which onSaveInstanceState stores the state enum; onCreateView reads it back
     * and passes it to setState.
     */
    private static final String STATE_KEY = "NAVIGATION_CONTROLLER_STATE_KEY";

    private HCMapContainer mapContainer;
    private HCRouteSelectorAndStartPanel routeSelectorPanel;
    private HWGeoNavigator geoNavigator;

    private HWImageButton searchButton;
    private HWImageButton currentPositionButton;
    private HCNavigationExtraPanel extraPanel;
    private View rootView;
    private View buttonBackLayout;
    private View lockView;
    private View homeButton;
    private View workButton;

    /**
     * Written by setState and also directly by startNavigation before its own setState call,
     * because showRoutes, which runs in between, reads this field to decide whether to switch to
     * the routed state.
     */
    private NavigationState state;

    /**
     * Taken by reference from the "addresses" param. refreshState shows these on the map and
     * treats a single entry as a destination. resetNavigation empties this same list object in
     * place rather than replacing it.
     */
    private List<Address> addresses;

    private Route route;
    private GeoHelper geoHelper;
    private HWGeoLocator geoLocator;

    private boolean navigationActive = false;

    private TripInfoGeoNavigationModule tripInfoModule;

    private InstantRebuildRouteNavigatorModule rebuildRouteModule;

    private boolean cameraBound = true;

    private HWSettings settings;

    private View widgetsLayout;

    private RouteKeeper routeKeeper;

    /**
     * Favorite subtype from the "type" param. When it matches home or work, the start button saves
     * the address as that favorite instead of starting navigation. The empty default gives the
     * equals checks a receiver until a "type" param replaces it.
     */
    private String addressType = "";

    private TextView headerTextView;

    /**
     * Both favorites are filled asynchronously by refreshAddresses and stay null until the load
     * returns. The home and work shortcut buttons are only made visible once the matching address
     * is non-null.
     */
    private Address homeAddress;

    private Address workAddress;

    private AnalyticsTracker analytics;

    private UICarouselWidgetContainer widgetContainer1, widgetContainer2, widgetContainer3;

    /**
     * Numeric widget codes from parseWidgetType, read later inside the delayed runnable in
     * refreshWidgets.
     */
    private int widgetType1, widgetType2, widgetType3;

    /**
     * Reloads favorites whenever the fragment back stack changes. It is registered in onResume and
     * removed in onPause, so it only fires while this screen is resumed.
     */
    private FragmentManager.OnBackStackChangedListener refreshListener = () -> refreshAddresses();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.controller_hcnavigation, container, false);

        mapContainer = (HCMapContainer) rootView.findViewById(R.id.map_container);
        // Clicks, long clicks, marker visibility and map load events come back through the
        // NavigationMapListener methods below.
        mapContainer.setMapEventListener(this);

        widgetsLayout = rootView.findViewById(R.id.widgetsHorizontalLayout);

        widgetContainer1 = ((UICarouselWidgetContainer) rootView.findViewById(R.id.mapWidgetContainer1Vertical));
        widgetContainer2 = ((UICarouselWidgetContainer) rootView.findViewById(R.id.mapWidgetContainer2Vertical));
        widgetContainer3 = ((UICarouselWidgetContainer) rootView.findViewById(R.id.mapWidgetContainer3Vertical));

        searchButton = (HWImageButton) rootView.findViewById(R.id.search_buttons);
        searchButton.setOnClickListener(view -> sendAction("HCSearchControllerAction_Show"));
        this.currentPositionButton = (HWImageButton) rootView.findViewById(R.id.current_position);
        // Starts hidden; onMarkerVisibilityChanged shows or hides it, and
        // recenterOnCurrentPosition hides it again after a successful recenter.
        currentPositionButton.setVisibility(View.INVISIBLE);
        currentPositionButton.setOnClickListener(view -> {
            recenterOnCurrentPosition();

            // Re-binding the camera undoes the unbinding that onMarkerVisibilityChanged performs
            // on every marker visibility change.
            mapContainer.setBindCamera(true);

            cameraBound = true;

        });

        this.buttonBackLayout = rootView.findViewById(R.id.button_back_layout);
        // The back button ends any route choice or navigation and returns the screen to idle.
        rootView.findViewById(R.id.button_back).setOnClickListener(v -> onFinishTransiteClicked());

        // The lock overlay becomes visible in onViewAttached and is hidden again in onMapLoaded.
        this.lockView = rootView.findViewById(R.id.lock_with_label);

        routeSelectorPanel = (HCRouteSelectorAndStartPanel) rootView.findViewById(R.id.pager_route_selector_layout);
        routeSelectorPanel.setDelegate(this);
        extraPanel = (HCNavigationExtraPanel) rootView.findViewById(R.id.panel_extra);
        extraPanel.setDelegate(this);
        extraPanel.refreshState();

        homeButton = rootView.findViewById(R.id.navigation_home_btn);
        workButton = rootView.findViewById(R.id.navigation_work_btn);

        // These clicks dereference homeAddress and workAddress; updateShortcutVisibility shows
        // each button only when its address is non-null and the state is idle.
        homeButton.setOnClickListener(v -> navigateTo(homeAddress.getLocation()));
        workButton.setOnClickListener(v -> navigateTo(workAddress.getLocation()));

        // Read here from the activity's data context; attach later reads the same key again from
        // the application data context.
        this.routeKeeper = (RouteKeeper) ((HCCoreAppActivity) getActivity()).getDataContext().get("CommonDataContextKeyRouteKeeper");

        if (savedInstanceState != null) {
            // On re-creation the panel is refilled from the routes RouteKeeper still holds.
            // setState touches every view found above, so this block must stay after all
            // findViewById calls. A null saved state matches no branch in setState and only
            // applies its common defaults.
            routeSelectorPanel.setRoutes(routeKeeper.getRoutes(), 0);
            state = (NavigationState) savedInstanceState.get(STATE_KEY);
            setState(state);
        }
        return rootView;
    }


    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> params) {
        super.attach(listener, params);

        // Observers are stopped for this controller before the two startNotify calls below, so the
        // registrations made on each attach do not build up.
        HWObserverHelper.getInstance().stopNotify(this);

        // Same parsing as loadArguments. A missing key leaves the earlier value in place.
        if (this.params != null) {
            if (this.params.containsKey("addresses"))
                addresses = (List<Address>) this.params.get("addresses");
            if (this.params.containsKey("route"))
                route = (Route) this.params.get("route");
            if (this.params.containsKey("type"))
                addressType = (String) this.params.get("type");
        }

        geoLocator = (HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator");

        // Each change to the locator's current location moves the map marker through
        // updateCurrentPosition.
        HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, geoLocator, () -> updateCurrentPosition(geoLocator.getCurrentLocation()));

        // Loaded once here. navigateTo and searchRouteFrom use this helper for their asynchronous
        // route searches.
        geoHelper = ((GeoServiceFactory) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoBuilder")).createGeoHelper();
        geoHelper.load();

        routeKeeper = (RouteKeeper) HCApplication.instance.getDataContext().get("CommonDataContextKeyRouteKeeper");

        settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");

        geoNavigator = (HWGeoNavigator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoNavigator");

        // The trip info module feeds the map widgets that refreshWidgets shows during navigation.
        tripInfoModule = (TripInfoGeoNavigationModule) geoNavigator.getModule("TripInfoGeoNavigationModuleKey");

        rebuildRouteModule = (InstantRebuildRouteNavigatorModule) geoNavigator.getModule("InstantRebuildRouteNavigatorModule");

        // Registers the empty onRebuildingChanged handler for route rebuilding changes.
        HWObserverHelper.getInstance().startNotify(this, InstantRebuildRouteNavigatorModule.ObservingKeyIsRebuildingRoute, rebuildRouteModule, () -> onRebuildingChanged());

        analytics = (AnalyticsTracker) HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey");
    }

    /**
     * Clears all three widget carousels and refills them from the three widget settings. The new
     * Handler is bound to the looper of the calling thread, and the show calls run one second
     * later on it. If hideWidgetsLayout runs inside that second, as setState does right after
     * startNavigation calls this method, it removes only the old widgets, and the delayed show
     * calls still fill the containers afterwards.
     */
    private void refreshWidgets() {
        widgetContainer1.removeCurrentWidget();
        widgetContainer2.removeCurrentWidget();
        widgetContainer3.removeCurrentWidget();

        widgetContainer1.removeAllViews();
        widgetContainer2.removeAllViews();
        widgetContainer3.removeAllViews();


        String widget1Name = settings.getString("SettingsKeyMapWidget1Type");
        String widget2Name = settings.getString("SettingsKeyMapWidget2Type");
        String widget3Name = settings.getString("SettingsKeyMapWidget3Type");

        widgetType1 = parseWidgetType(widget1Name);
        widgetType2 = parseWidgetType(widget2Name);
        widgetType3 = parseWidgetType(widget3Name);

        SpeedInfoNavigatorModule speedModule = (SpeedInfoNavigatorModule) geoNavigator.getModule("SpeedInfoNavigatorModuleKey");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The host listener is cast to the activity type that the carousels need; each
                // container also receives its own settings key so it can store a change of widget
                // type.
                widgetContainer1.show((HCCoreAppActivity) listener,
                        tripInfoModule,
                        speedModule,
                        settings,
                        widgetType1,
                        "SettingsKeyMapWidget1Type");

                widgetContainer2.show((HCCoreAppActivity) listener,
                        tripInfoModule,
                        speedModule,
                        settings,
                        widgetType2,
                        "SettingsKeyMapWidget2Type");

                widgetContainer3.show((HCCoreAppActivity) listener,
                        tripInfoModule,
                        speedModule,
                        settings,
                        widgetType3,
                        "SettingsKeyMapWidget3Type");
            }
        }, 1000);
    }

    /**
     * Maps a widget setting name to a code from 0 to 6; for example "MapWidgetTypeETA" gives 4. A
     * null name and any unrecognised name both give 0, the same code as the speed widget.
     */
    private int parseWidgetType(String type){
        int result = 0;

        if(type == null)
            return result;

        if(type.equals("MapWidgetTypeSpeed"))
            result = 0;
        else if(type.equals("MapWidgetTypeAvgSpeed"))
        {
            result = 1;
        }
        else if(type.equals("MapWidgetTypeDistance"))
        {
            result = 2;
        }
        else if(type.equals("MapWidgetTypeDistanceToFinish"))
        {
            result = 3;
        }
        else if(type.equals("MapWidgetTypeETA"))
        {
            result = 4;
        }
        else if(type.equals("MapWidgetTypeTravelTime"))
        {
            result = 5;
        }
        else if(type.equals("MapWidgetTypeToFinishTime"))
        {
            result = 6;
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mapContainer != null)
            mapContainer.startNavigation();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mapContainer != null)
            mapContainer.hideOverview();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapContainer != null)
            mapContainer.stopNavigation();

        // Favorites and the marker position are refreshed on every resume; geoLocator is null
        // until attach has run, hence the guard below.
        refreshAddresses();

        if (geoLocator != null) {
            updateCurrentPosition(this.geoLocator.getCurrentLocation());
        }

        // Paired with removeOnBackStackChangedListener in onPause.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(refreshListener);

        // Stops the floating back button service that launchExternalNavigation starts, since the
        // user has come back to this screen.
        getContext().stopService(new Intent(getContext(), FloatingBackButtonService.class));
        // The screen state is derived again from params and RouteKeeper on every resume.
        refreshState();
    }

    /**
     * Guarded by getActivity because it is also called from the back stack listener and from
     * setState. Both favorites are cleared before the asynchronous load. If the list holds several
     * home or work entries, the last one of each subtype wins. Button visibility is updated only
     * when the load returns.
     */
    private void refreshAddresses() {
        if (getActivity() != null) {
            AddressUtil addressUtil = (AddressUtil) ((HCCoreAppActivity) getActivity()).getDataContext().get("AddressUtil");

            UserManager userManager = (UserManager) ((HCCoreAppActivity) getActivity()).getDataContext().get("UserManager");

            workAddress = null;
            homeAddress = null;

            addressUtil.loadFavoriteAddresses(userManager.getCurrentUser().getLocalID(), list -> {
                for (Address address : list) {

                    if (address.getSubType().equals(CloudAddress.AddressSubTypeHome)) {
                        homeAddress = address;
                    }

                    if (address.getSubType().equals(CloudAddress.AddressSubTypeWork)) {
                        workAddress = address;
                    }
                }

                updateShortcutVisibility();
            });
        }
    }

    private void updateShortcutVisibility() {

        // Shortcuts appear only in the idle state; every other state hides them, and the routed,
        // navigation and home/work branches of setState also hide them directly.
        if (homeAddress != null && state == NavigationState.HCNavigationControllerStateIdle) {
            homeButton.setVisibility(View.VISIBLE);
        } else {
            homeButton.setVisibility(View.GONE);
        }

        if (workAddress != null && state == NavigationState.HCNavigationControllerStateIdle) {
            workButton.setVisibility(View.VISIBLE);
        } else {
            workButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapContainer != null)
            mapContainer.showOverview();

        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(refreshListener);
    }

    @Override
    public void onDestroyView() {
        if (mapContainer != null)
            mapContainer.onStop();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removes the location and rebuild observers registered in attach.
        HWObserverHelper.getInstance().stopNotify(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapContainer != null)
            mapContainer.restoreState(outState);

        // state can still be null here if setState has never run, and the null is then restored in
        // onCreateView.
        outState.putSerializable(STATE_KEY, state);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapContainer != null)
            mapContainer.onStart();
    }

    /**
     * Accepts the same keys as attach and then rebuilds the screen through refreshState. Missing
     * keys keep their earlier values, so an old address list stays until resetNavigation empties
     * it.
     */
    public void loadArguments(HashMap<String, Object> parameters) {
        if (parameters != null) {
            if (parameters.containsKey("addresses"))
                addresses = (List<Address>) parameters.get("addresses");
            if (parameters.containsKey("route"))
                route = (Route) parameters.get("route");
            if (parameters.containsKey("type"))
                addressType = (String) parameters.get("type");
        }
        refreshState();
    }

    /**
     * Calls showTracking, while clearRouteOverlay calls hideTracking, so the order of the two
     * calls decides the result. refreshState and onMapLongClicked call hide then show and leave
     * tracking shown; resetNavigation and an unpended showRoutes call show then hide and leave it
     * hidden.
     */
    private void clearMapOverlays() {
        mapContainer.showTracking();
    }

    /**
     * The passed location sets the marker position, but the bearing always comes from the
     * locator's current location, so geoLocator must be set and hold a location whenever the map
     * exists.
     */
    public void updateCurrentPosition(Location location) {
        if (this.mapContainer != null) {
            this.mapContainer.setCurrentPosition(location, false, geoLocator.getCurrentLocation().getBearing());
        }

    }

    /**
     * Does nothing until the locator has a location. It passes true where updateCurrentPosition
     * passes false, and it hides the button after the move.
     */
    private void recenterOnCurrentPosition() {

        if (this.geoLocator != null && this.geoLocator.getCurrentLocation() != null) {
            currentPositionButton.setVisibility(View.INVISIBLE);
            this.mapContainer.setCurrentPosition(geoLocator.getCurrentLocation(), true, geoLocator.getCurrentLocation().getBearing());

        }
    }

    private void setViewVisibilityAnimated(final View view, final int visibility) {
        if (view.getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                view.setAlpha(0);
                view.setVisibility(visibility);
                view.animate().alpha(1).setDuration(350).start();
            } else if (visibility == View.INVISIBLE) {
                view.animate().alpha(0).setDuration(350).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> view.setVisibility(View.INVISIBLE));
                    }
                }).start();
            }
        }
    }

    private void refreshState() {
        // Overlays are cleared after the rootView check, so mapContainer is set whenever they are
        // cleared.
        navigationActive = false;

        // Later assignments override earlier ones, so the order of precedence is navigation, then
        // routed, then addresses or home/work, then idle. For example, one address together with
        // stored routes and no current route ends in the routed state.
        NavigationState newState = NavigationState.HCNavigationControllerStateIdle;

        // Before the view exists nothing more runs; the state is applied later
        // from onCreateView or onResume.
        if (rootView == null) {
            return;
        }

        clearRouteOverlay();
        clearMapOverlays();

        if (addresses != null && !addresses.isEmpty()) {
            newState = NavigationState.HCNavigationControllerStateAddresses;

            // Every passed address is drawn on the map, but only a list of exactly one address is
            // acted on below.
            mapContainer.showAddresses(addresses);

            if (addresses.size() == 1) {
                double lat = addresses.get(0).getProperties().getDoubleForType(Address.AddressPropTypeLat);
                double lon = addresses.get(0).getProperties().getDoubleForType(Address.AddressPropTypeLon);

                Location location = new Location("");
                location.setLatitude(lat);
                location.setLongitude(lon);

                // In the home or work flow no route is searched: the start button gets the
                // favorite label, old route choices are removed and the map moves to the address,
                // which the start button will later save.
                if (addressType.equals(CloudAddress.AddressSubTypeHome)) {

                    routeSelectorPanel.setStartBtnText(R.string.favorites_home);

                    routeSelectorPanel.clearRoutes();

                    mapContainer.onLocationUpdate(location);

                    newState = NavigationState.HCNavigationControllerStateHomeWork;

                } else if (addressType.equals(CloudAddress.AddressSubTypeWork)) {
                    routeSelectorPanel.setStartBtnText(R.string.favorites_work);

                    routeSelectorPanel.clearRoutes();

                    mapContainer.onLocationUpdate(location);

                    newState = NavigationState.HCNavigationControllerStateHomeWork;

                } else if (pendingRouteSearch) {
                    searchRouteFrom(location);
                } else {
                    // navigateTo only starts an asynchronous search; its callback later calls
                    // showRoutes, which switches the screen to routed after this method's own
                    // setState.
                    navigateTo(location);
                }
            }
        }

        // RouteKeeper holds the route choices across re-creation, so this refills the panel with
        // whatever the last search stored.
        routeSelectorPanel.setRoutes(routeKeeper.getRoutes(), 0);

        if (routeSelectorPanel != null && routeSelectorPanel.getRoutes() != null && !routeSelectorPanel.getRoutes().isEmpty()) {
            showRoutes(routeSelectorPanel.getRoutes(), 0);

            // A copy: the panel clears its own list before it fills it again.
            routeSelectorPanel.setRoutes(new ArrayList<>(routeSelectorPanel.getRoutes()), 0);

            newState = NavigationState.HCNavigationControllerStateRouted;
        }

        boolean externalNavigation = false;

        // Any setting value other than the built-in one, including a null value, counts as
        // external navigation.
        if (settings != null && !"SettingsKeyNavigationAppRenrovel".equals(settings.getPropertyRecord("SettingsKeyNavigationApp").getStringValue())) {
            externalNavigation = true;
        }

        // Any "route" param is replaced by the keeper's current route, so only a route already
        // recorded as current resumes navigation here.
        this.route = routeKeeper.getCurrentRoute();

        if (route != null && externalNavigation) {
            // With an external app, the last location of the route is handed to that app, and the
            // navigation below still starts as well.
            navigateTo(route.getLocations().get(route.getLocations().size() - 1));
        }

        if (route != null) {
            newState = NavigationState.HCNavigationControllerStateNavigation;
            // Passing the keeper's own current route object makes startNavigation's identity check
            // skip restarting the navigator; only the screen and widgets are rebuilt.
            startNavigation(route);
        }

        setState(newState);
    }

    /**
     * Sets up routes from the current position to the location, or hands the location to an
     * external app. It stores destinationLocation so a later searchRouteFrom can keep the same
     * finish point. A failed search is passed to listener.onError and changes nothing else.
     */
    public void navigateTo(Location location) {
        cameraBound = true;

        sendAction(HCCoreAppActivity.READY_FOR_ROUTE_ACTION);

        boolean externalNavigation = false;
        String app = "";

        if (settings != null) {
            app = settings.getPropertyRecord("SettingsKeyNavigationApp").getStringValue();
            if (!"SettingsKeyNavigationAppRenrovel".equals(app)) {
                externalNavigation = true;
            }
        }


        if (!externalNavigation) {

            if (geoLocator == null) {
                // These fallbacks cover a call made before attach has filled the fields.
                geoLocator = (HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator");
            }

            if (geoHelper == null) {
                geoHelper = ((GeoServiceFactory) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoBuilder")).createGeoHelper();
            }

            GeoRouteSearch routeSearch = new GeoRouteSearch();
            // The start is the locator's location at the moment of the call, not when the callback
            // runs.
            routeSearch.setStartLocation(geoLocator.getCurrentLocation());
            destinationLocation = location;
            routeSearch.setFinishLocation(location);

            geoHelper.findRoutesForSearch(routeSearch, (routeList, error) -> {
                if (error == null) {
                    if (routeSelectorPanel != null) {
                        routeSelectorPanel.setRoutes(routeList, 0);
                        routeSelectorPanel.setStartBtnText(R.string.start_route_button);
                        routeKeeper.setRoutes(routeList);
                        // Records in settings that the app is choosing a route; resetNavigation
                        // later writes the free state and startNavigation the navigating state.
                        settings.setString("AppNavigationState", "AppNavigationStateRoute");
                    }

                    // During active navigation the new choices only fill the panel and keeper, and
                    // the map keeps showing the route being followed.
                    if (state != NavigationState.HCNavigationControllerStateNavigation) {
                        showRoutes(routeList, 0);

                        // showRoutes resets nothing on the panel text, so the favorite label set
                        // just above for home or work flows replaces the generic start label.
                        if (addressType.equals(CloudAddress.AddressSubTypeHome)) {

                            routeSelectorPanel.setStartBtnText(R.string.favorites_home);

                        } else if (addressType.equals(CloudAddress.AddressSubTypeWork)) {
                            routeSelectorPanel.setStartBtnText(R.string.favorites_work);
                        }
                    }
                } else {
                    listener.onError(error);
                }
            });

        } else {
            String finalApp = app;
            // Once the guide flag is set, launching is immediate. Before that, the launch is
            // stored as the activity's back button listener, which sets the flag and launches only
            // when the activity invokes it.
            if (settings.getPropertyRecord("SettingsKeyNoNeedShowGuides").getBooleanValue()) {
                launchExternalNavigation(finalApp, location);
            } else {
                ((HCCoreAppActivity) getActivity())
                        .setBackButtonListener(() -> {

                            settings.getPropertyRecord("SettingsKeyNoNeedShowGuides").setBooleanValue(true);

                            launchExternalNavigation(finalApp, location);
                        });
            }

        }
    }

    /**
     * Builds a view Intent from the location's latitude and longitude for one of three external
     * apps; for example latitude 55.75 and longitude 37.62 give "ll=55.75,37.62" in the first URI.
     * Any other app value starts no activity, but this screen is still reset to idle and the
     * floating back button service is still started.
     */
    private void launchExternalNavigation(String app, Location location) {
        HCApplication.instance.externalScreen.notifyNavigationStarted();

        if ("SettingsKeyNavigationAppWaze".equals(app)) {
            String rawRequest = "waze://?ll=" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()) + "&navigate=yes";
            Intent wazeNavIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawRequest));

            startActivity(wazeNavIntent);
        } else if ("SettingsKeyNavigationAppGoogle".equals(app)) {
            String rawRequest = "google.navigation:q=" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()) + "&mode=d";
            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse(rawRequest));
            gmmIntentUri.setPackage("com.google.android.apps.maps");
            startActivity(gmmIntentUri);
        } else if ("SettingsKeyNavigationYaNavi".equals(app)) {
            String rawRequest = "yandexnavi://build_route_on_map?lat_to=" + String.valueOf(location.getLatitude()) + "&lon_to=" + String.valueOf(location.getLongitude());
            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse(rawRequest));
            gmmIntentUri.setPackage("ru.yandex.yandexnavi");
            startActivity(gmmIntentUri);
        }

        // The route on this screen is ended, because the external app now does the guiding.
        onFinishTransiteClicked();
        // The service receives settings before it starts.
        FloatingBackButtonService.setSettings(settings);
        getContext().startService(new Intent(getContext(), FloatingBackButtonService.class));
    }

    /**
     * A waypoint that showRoutes draws as an extra marker next to the routes; cleared by
     * resetNavigation.
     */
    private Location waypointLocation;

    /**
     * The finish point reused by searchRouteFrom; set by navigateTo and cleared by
     * resetNavigation.
     */
    private Location destinationLocation;

    /**
     * When true, the next chosen location becomes a waypoint rather than a destination, and
     * showRoutes keeps tracking hidden without calling clearMapOverlays. It is set by
     * onTransitePointClicked and by a waypoint search during navigation, and cleared only by
     * resetNavigation.
     */
    private boolean pendingRouteSearch = false;

    /**
     * Plans a route from the current position through the location to the saved destination. Without
     * an earlier navigateTo, the finish of the first shown route is used as the destination.
     */
    public void searchRouteFrom(Location location) {
        if (destinationLocation == null && routeSelectorPanel.getRoutes() != null && !routeSelectorPanel.getRoutes().isEmpty()) {
            destinationLocation = routeSelectorPanel.getRoutes().get(0).getOriginalFinishLocation();
        }
        // The search always starts from the locator's current location and places the given
        // location as the single transit point before the finish.
        GeoRouteSearch routeSearch = new GeoRouteSearch();
        routeSearch.setStartLocation(geoLocator.getCurrentLocation());
        waypointLocation = location;
        routeSearch.addTransitLocation(location);
        routeSearch.setFinishLocation(destinationLocation);


        geoHelper.findRoutesForSearch(routeSearch, (routeList, error) -> {
            if (error == null) {
                // While navigating, the first found route replaces the active one; being a new
                // Route object, it fails startNavigation's identity check, so the navigator
                // restarts with the waypoint route.
                if (state == NavigationState.HCNavigationControllerStateNavigation) {

                    pendingRouteSearch = true;
                    waypointLocation = location;
                    startNavigation(routeList.get(0));
                } else if (state == NavigationState.HCNavigationControllerStateRouted) {
                    if (routeSelectorPanel != null) {
                        routeSelectorPanel.setRoutes(routeList, 0);
                        routeKeeper.setRoutes(routeList);
                        settings.setString("AppNavigationState", "AppNavigationStateRoute");

                        showRoutes(routeList, 0);
                    }
                }
            } else {
                // Errors are reported both to the listener and to the user as a long toast.
                listener.onError(error);
                Toast.makeText(
                        getContext(),
                        ErrorMessageResolver.getErrorMessage(error),
                        Toast.LENGTH_LONG
                ).show();
            }
        });
    }

    private void clearRouteOverlay() {
        mapContainer.hideTracking();
    }

    /**
     * Draws the routes with the selected index highlighted and the waypoint, if any, as an extra
     * location. It switches to routed except during navigation, which is why startNavigation sets
     * state before calling it.
     */
    public void showRoutes(List<Route> routeList, int selectedRouteIndex) {
        if (!pendingRouteSearch)
            clearMapOverlays();

        clearRouteOverlay();
        List<Location> locations = new ArrayList<>();

        if (waypointLocation != null) {
            locations.add(waypointLocation);
        }

        mapContainer.showRoutes(routeList, selectedRouteIndex, locations);
        if (state != NavigationState.HCNavigationControllerStateNavigation) setState(NavigationState.HCNavigationControllerStateRouted);
    }

    /**
     * Returns everything to idle: the navigator's track navigation is cancelled and stopped, then
     * the navigator is stopped and started again. Overlays, addresses, route choices, waypoint
     * data and RouteKeeper are cleared, and the settings state is set to free.
     */
    private void resetNavigation() {
        geoNavigator.cancelNavigationOnTrack();
        geoNavigator.stopNavigationOnTrack();
        geoNavigator.stopNavigation();
        geoNavigator.startNavigation();

        clearMapOverlays();
        clearRouteOverlay();

        if (addresses != null && !addresses.isEmpty()) {
            addresses.clear();
        }
        route = null;

        if (routeSelectorPanel.getRoutes() != null) {
            routeSelectorPanel.resetSelection();
        }

        // setState for idle also dispatches PROCESS_ROUTE_ACTION with null params and reloads the
        // favorites.
        setState(NavigationState.HCNavigationControllerStateIdle);

        hideWidgetsLayout();
        widgetContainer1.removeCurrentWidget();
        widgetContainer2.removeCurrentWidget();
        widgetContainer3.removeCurrentWidget();

        if (settings != null) {
            settings.setString("AppNavigationState", "AppNavigationStateFree");
        }
        waypointLocation = null;
        destinationLocation = null;
        pendingRouteSearch = false;

        routeKeeper.clear();

        // If no listener is set, the activity is cast to ControllerListener and kept as the
        // listener.
        if (listener != null) {
            listener.onAction(HCCoreAppActivity.PRESENT_MAP_ACTION);
        } else if (getActivity() != null) {
            listener = (ControllerListener) getActivity();
            listener.onAction(HCCoreAppActivity.PRESENT_MAP_ACTION);
        }
        // Runs after setState, which set the back layout INVISIBLE, so it ends up GONE.
        buttonBackLayout.setVisibility(View.GONE);
    }

    /**
     * Starts navigating the route: tracks analytics, announces the route to the host, shows only
     * this route, starts track navigation on HWGeoNavigator when the route differs from the
     * keeper's current one, records it as current, rebuilds the widgets and may save the
     * destination as an address.
     */
    private void startNavigation(Route route) {

        buttonBackLayout.setVisibility(View.GONE);

        if (settings == null) {
            settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");

        }

        String app = settings.getPropertyRecord("SettingsKeyNavigationApp").getStringValue();

        String systemType = "";

        // The app setting becomes an analytics type; any value not listed, including the third
        // external app option, is tracked with an empty type.
        if ("SettingsKeyNavigationAppWaze".equals(app)) {

            systemType = "navigation_waze";

        } else if ("SettingsKeyNavigationAppGoogle".equals(app)) {

            systemType = "navigation_google";
        } else if ("SettingsKeyNavigationAppRenrovel".equals(app)) {
            systemType = "navigation_renrovel";
        }
        analytics.trackNavigationStarted(systemType);

        state = NavigationState.HCNavigationControllerStateNavigation;

        this.route = route;

        HashMap<String, Object> params = new HashMap<>();

        params.put("route", route);

        dispatchAction(PROCESS_ROUTE_ACTION, params);

        List<Route> routeList = new ArrayList<Route>();
        routeList.add(route);

        // Route choices are dropped from both the panel and the keeper so that only the navigated
        // route remains; setState for navigation clears them again.
        routeSelectorPanel.setRoutes(null, -1);
        routeKeeper.setRoutes((List<Route>) null);

        settings.setString("AppNavigationState", "AppNavigationStateNavi");

        showRoutes(routeList, 0);
        navigationActive = true;

        //not same Route object then need to start again
        if (!routeKeeper.hasCurrentRoute() || routeKeeper.getCurrentRoute() != this.route) {

            // The dictionary carries the full geo route, its original finish and transit
            // locations, and traffic parsed from the route's stored traffic data, and is given
            // both to setAdditionalData and to startTrackNavigation.
            HWDictionary dict = new HWDictionary();
            dict.setObject(this.route.getGeoRoute(), "fullRoute");
            HWLocation finishLocation = HWLocation.fromLocation(this.route.getOriginalFinishLocation());
            dict.setObject(finishLocation, "finishLocation");

            JNIObject.markAsFree(finishLocation);

            List<HWLocation> hwLocationList = this.route.getOriginalTransiteLocations();
            dict.setArray(hwLocationList, "transiteLocations");

            JNIObject.markAsFree(hwLocationList);
            dict.setArray(
                    HWGeoTrafficCalculator.parseTrafficInfos(route.getProperties().getStringForType(Route.RoutePropTypeTrafficData)),
                    "traffic"
            );

            this.geoNavigator.setAdditionalData(dict);

            geoNavigator.startTrackNavigation(this.route,
                    dict,
                    (path, finishedAutomatically) -> {
                        Log.d("TAG", "navigation finished");

                        double kilometersRoute = HWGeo.metersToKilometers(route.getDistance());

                        if (kilometersRoute > 0) {
                            analytics.trackNavigationFinishedAutomatically(finishedAutomatically, kilometersRoute);
                        }

                        onFinishTransiteClicked();
                        settings.setString("AppNavigationState", "AppNavigationStateFree");
                        geoNavigator.cancelNavigationOnTrack();
                        geoNavigator.stopNavigationOnTrack();
                    });

        }

        // Recorded after the identity check, so a later refreshState that passes this same object
        // does not restart track navigation.
        routeKeeper.setCurrentRoute(this.route);

        refreshWidgets();

        setState(NavigationState.HCNavigationControllerStateNavigation);

        AddressUtil addressUtil = (AddressUtil) HCApplication.instance.getDataContext().get("AddressUtil");

        UserManager userManager = (UserManager) HCApplication.instance.getDataContext().get("UserManager");

        // When no address list came in, for example after a long press on the map, the route's
        // last location is looked up as an address. It is saved with the saved subtype unless it
        // already matches a favorite or is a home or work address. Lookup errors or a null address
        // end silently.
        if (addresses == null || addresses.isEmpty()) {
            Location location = route.getLocations().get(route.getLocations().size() - 1);

            geoHelper.findAddressForLocation(location, (address, error) -> {
                if (error != null || address == null) {
                    return;
                }
                checkAddressExists(addressUtil, userManager, address, isExists -> {

                    if (!isExists && !address.getSubType().equals(Address.AddressSubTypeHome) && !address.getSubType().equals(Address.AddressSubTypeWork)) {

                        address.setSubType(Address.AddressSubTypeSaved);

                        addressUtil.saveAndCheckAddress(address, userManager.getCurrentUser().getLocalID(), () -> Log.d("TAG", "onCall: "));
                    }
                });
            });
        }
    }

    /**
     * Boolean callback for the asynchronous favorite check below.
     */
    private interface ResultCallback {
        void accept(boolean result);
    }

    /**
     * Loads the user's favorites and reports true when any one matches: its street value equals
     * the address's street, or both its longitude and latitude are exactly equal doubles.
     * Coordinates that differ in any digit, such as 55.75 and 55.75001, match only through the
     * street.
     */
    private void checkAddressExists(AddressUtil addressUtil, UserManager userManager, Address address, ResultCallback callback) {
        addressUtil.loadFavoriteAddresses(userManager.getCurrentUser().getLocalID(), list -> {
            boolean check = false;

            for (Address favoriteAddress : list) {
                if ((favoriteAddress.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue()
                        .equals(address.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue()) &&
                        favoriteAddress.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue()
                                .equals(address.getProperties().getProperty(Address.AddressPropTypeStreet).getStringValue())) ||
                        (favoriteAddress.getProperties().getProperty(Address.AddressPropTypeLon).getDoubleValue() ==
                                address.getProperties().getProperty(Address.AddressPropTypeLon).getDoubleValue() &&
                                favoriteAddress.getProperties().getProperty(Address.AddressPropTypeLat).getDoubleValue() ==
                                        address.getProperties().getProperty(Address.AddressPropTypeLat).getDoubleValue())) {

                    check = true;
                }
            }

            callback.accept(check);
        });
    }

    /**
     * Applies common defaults first (back layout hidden, route panel visible, extra panel and
     * widgets hidden), then per-state overrides. For example, routed shows the route panel and
     * back layout and hides search; idle hides the route panel, shows search and reloads
     * favorites.
     */
    private void setState(NavigationState state) {
        this.state = state;
        this.buttonBackLayout.setVisibility(View.INVISIBLE);

        navigationActive = false;

        routeSelectorPanel.setVisibility(View.VISIBLE);
        extraPanel.setVisibility(View.INVISIBLE);

        hideWidgetsLayout();

        if (state == NavigationState.HCNavigationControllerStateIdle) {
            refreshAddresses();

            this.searchButton.setVisibility(View.VISIBLE);
            routeSelectorPanel.setVisibility(View.INVISIBLE);
            dispatchAction(PROCESS_ROUTE_ACTION, null);

        } else if (state == NavigationState.HCNavigationControllerStateAddresses) {
            navigationActive = false;

            this.searchButton.setVisibility(View.INVISIBLE);

            sendAction(HCCoreAppActivity.READY_FOR_ROUTE_ACTION);

            this.buttonBackLayout.setVisibility(View.VISIBLE);

            routeSelectorPanel.setVisibility(View.INVISIBLE);


        } else if (state == NavigationState.HCNavigationControllerStateNavigation) {
            this.homeButton.setVisibility(View.GONE);
            this.workButton.setVisibility(View.GONE);

            // Navigation empties the route choices in both the panel and the keeper; the map keeps
            // the drawn route.
            routeSelectorPanel.setRoutes(null, -1);
            routeKeeper.setRoutes((List<Route>) null);
            routeSelectorPanel.setVisibility(View.INVISIBLE);

            showWidgetsLayout();

            this.searchButton.setVisibility(View.INVISIBLE);

        } else if (state == NavigationState.HCNavigationControllerStateRouted) {
            this.searchButton.setVisibility(View.INVISIBLE);
            routeSelectorPanel.setVisibility(View.VISIBLE);
            this.homeButton.setVisibility(View.GONE);
            this.workButton.setVisibility(View.GONE);

            this.buttonBackLayout.setVisibility(View.VISIBLE);

        } else if (state == NavigationState.HCNavigationControllerStateHomeWork) {
            this.searchButton.setVisibility(View.INVISIBLE);
            routeSelectorPanel.setVisibility(View.VISIBLE);
            this.homeButton.setVisibility(View.GONE);
            this.workButton.setVisibility(View.GONE);

            this.buttonBackLayout.setVisibility(View.VISIBLE);
            // Only the home/work state guards against a null listener before sending its action.
            if (listener != null) {
                listener.onAction(HCCoreAppActivity.READY_FOR_ROUTE_ACTION);
            }

        }
    }

    /**
     * Saved to the bundle through Java enum serialization, which stores the constant's name, so
     * renaming a constant breaks restoring an older saved state.
     */
    public enum NavigationState {
        HCNavigationControllerStateRouted,
        HCNavigationControllerStateNavigation,
        HCNavigationControllerStateAddresses,
        HCNavigationControllerStateHomeWork,
        HCNavigationControllerStateIdle;
    }

    // Route rebuilding changes need no handling here.
    private void onRebuildingChanged() {
    }

    private void showWidgetsLayout() {
        widgetsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding also removes the current widget from each carousel; refreshWidgets fills them again.
     */
    private void hideWidgetsLayout() {
        widgetsLayout.setVisibility(View.GONE);

        widgetContainer1.removeCurrentWidget();
        widgetContainer2.removeCurrentWidget();
        widgetContainer3.removeCurrentWidget();
    }

    /**
     * For home or work flows no navigation starts; the first address gets that subtype, a toast is
     * shown, and once the address is saved the screen resets and addressType is cleared. Other
     * flows start navigation with the chosen route and save the first address with the saved
     * subtype if no favorite matches. The second check runs for every flow, but its reset only
     * acts in home or work flows.
     */
    @Override
    public void onStartNavigation(int routeIndex) {
        if (!addressType.equals(CloudAddress.AddressSubTypeHome) && !addressType.equals(CloudAddress.AddressSubTypeWork))
            startNavigation(routeSelectorPanel.getRoutes().get(routeIndex));

        AddressUtil addressUtil = (AddressUtil) ((HCCoreAppActivity) getActivity()).getDataContext().get("AddressUtil");

        UserManager userManager = (UserManager) ((HCCoreAppActivity) getActivity()).getDataContext().get("UserManager");

        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);

            if (addressType.equals(CloudAddress.AddressSubTypeHome)) {
                addresses.get(0).setSubType(CloudAddress.AddressSubTypeHome);
                Toast.makeText(
                        getContext(),
                        R.string.can_change_home_address,
                        Toast.LENGTH_SHORT
                ).show();
            } else if (addressType.equals(CloudAddress.AddressSubTypeWork)) {
                addresses.get(0).setSubType(CloudAddress.AddressSubTypeWork);
                Toast.makeText(
                        getContext(),
                        R.string.can_change_work_address,
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                checkAddressExists(addressUtil, userManager, addresses.get(0), check -> {
                    if (!check) {
                        addresses.get(0).setSubType(Address.AddressSubTypeSaved);
                        addressUtil.saveAndCheckAddress(addresses.get(0), userManager.getCurrentUser().getLocalID(), () -> {
                        });
                    }
                });
            }
            checkAddressExists(addressUtil, userManager, addresses.get(0), check -> {
                if (!check) {
                    addressUtil.saveAndCheckAddress(addresses.get(0), userManager.getCurrentUser().getLocalID(), () -> {
                        if (addressType.equals(CloudAddress.AddressSubTypeHome) || addressType.equals(CloudAddress.AddressSubTypeWork)) {
                            resetNavigation();
                            addressType = "";
                        }
                    });
                }
            });
            // The start button goes back to its default text for the next route choice.
            routeSelectorPanel.resetStartButtonText();
        }
    }

    @Override
    public void onRouteSelected(int routeIndex) {
        // Redraws the same panel routes with the new selection highlighted.
        showRoutes(routeSelectorPanel.getRoutes(), routeIndex);
    }

    private void toggleExtraPanel() {
        // Only the routed, navigation and idle states can toggle the panel. The toggle is posted
        // to the main looper, so the check below still sees the old visibility: a visible panel,
        // about to hide, sends PRESENT_MAP_ACTION, and a hidden one sends READY_FOR_ROUTE_ACTION.
        if ((state != NavigationState.HCNavigationControllerStateRouted &&
                state != NavigationState.HCNavigationControllerStateNavigation &&
                state != NavigationState.HCNavigationControllerStateIdle) || extraPanel == null) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            int visibility = extraPanel.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;

            extraPanel.setVisibility(visibility);
        });

        if (extraPanel.getVisibility() == View.VISIBLE) {
            listener.onAction(HCCoreAppActivity.PRESENT_MAP_ACTION);
        } else {
            listener.onAction(HCCoreAppActivity.READY_FOR_ROUTE_ACTION);
        }
    }


    @Override
    public void onTransitePointClicked() {
        // Arms waypoint mode and opens search; the next location chosen through an info window or
        // a single passed address then goes to searchRouteFrom.
        pendingRouteSearch = true;

        extraPanel.setVisibility(View.INVISIBLE);

        sendAction("HCSearchControllerAction_Show");
    }

    @Override
    public void onFinishTransiteClicked() {
        // With a current route, the distance travelled so far is reported in kilometres as a
        // manual finish, if above zero, before everything is cleared.
        if (routeKeeper.hasCurrentRoute()) {
            TripInfoGeoNavigationModule module = (TripInfoGeoNavigationModule) this.geoNavigator.getModule("TripInfoGeoNavigationModuleKey");

            double kilometersRoute = HWGeo.metersToKilometers(module.getTraveledDistance());

            if (kilometersRoute > 0) {
                analytics.trackNavigationFinishedAutomatically(false, kilometersRoute);
            }
        }

        routeSelectorPanel.clearRoutes();
        routeKeeper.clear();

        resetNavigation();
    }

    @Override
    public void onClosePanelClicked() {
        toggleExtraPanel();
    }

    @Override
    public void onVoiceAssistClicked() {
        // Flips the voice module and stores the new value in settings; without a module, only the
        // panel is toggled and refreshed.
        VoiceModule module = (VoiceModule) geoNavigator.getModule("VoiceModule");

        if (module != null) {
            boolean newState = module.isEnabled() != true;

            module.setEnabled(newState);

            settings.getPropertyRecord("SettingsKeyVoiceNavigatorEnable").setBooleanValue(newState);

        }

        toggleExtraPanel();

        extraPanel.refreshState();
    }

    /**
     * Fetches the navigator lazily; if the data context has none, the splash activity is started
     * and false is returned.
     */
    @Override
    public boolean isVoiceAssistEnabled() {
        boolean result = false;

        if (geoNavigator == null) {
            geoNavigator = (HWGeoNavigator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoNavigator");

            if (geoNavigator == null) {
                startActivity(new Intent(getContext(), HCSplashController.class));
            }
        }

        if (geoNavigator != null && geoNavigator.getModule("VoiceModule") != null) {
            result = ((VoiceModule) geoNavigator.getModule("VoiceModule")).isEnabled();
        }
        return result;
    }

    @Override
    public boolean hasTransitePoints() {
        // Always reports transit points as supported.
        return true;
    }

    @Override
    public void onMarkerVisibilityChanged(boolean isVisible) {
        // isVisible true shows the recenter button; any call also unbinds the camera until the
        // button is pressed.
        if (currentPositionButton != null) {
            currentPositionButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        mapContainer.setBindCamera(false);
    }

    @Override
    public void onMapClicked(@NonNull Location location) {
        // Map taps only toggle the extra panel during navigation.
        if (state == NavigationState.HCNavigationControllerStateNavigation) {
            toggleExtraPanel();
        }
    }

    @Override
    public void onMapLongClicked(@NonNull Location location) {
        // Hide then show leaves tracking shown. During navigation or route choice a long press
        // adds a waypoint; in any other state it becomes a new destination.
        clearRouteOverlay();
        clearMapOverlays();

        if (state == NavigationState.HCNavigationControllerStateNavigation ||
                state == NavigationState.HCNavigationControllerStateRouted) {
            searchRouteFrom(location);
        } else {
            navigateTo(location);
        }
    }


    @Override
    public void onInfoWindowClicked(@NonNull Location location) {
        // The waypoint flag decides whether the tapped point becomes a destination or a waypoint.
        if (!pendingRouteSearch) {
            navigateTo(location);
        } else {
            searchRouteFrom(location);
        }
    }

    @Override
    public void onViewAttached() {
        if (lockView != null) {
            lockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapLoaded() {
        if (lockView != null) {
            lockView.setVisibility(View.GONE);
        }
    }
}
