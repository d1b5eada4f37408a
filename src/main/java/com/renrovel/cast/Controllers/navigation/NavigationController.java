package com.renrovel.cast.Controllers.navigation;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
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

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWSettings.jni.HWSettings;

/**
 * Navigation controller, that manages the view that display Navigation Map
 * With current position and route
 */
public class NavigationController extends BaseController implements NavigationContract.NavigationViewCallbacks,
        HCRouteSelectorAndStartPanel.RouteSelectionListener, NavigationMapListener {
    // --- Presenter that provides data and performs logic ---
    private static NavigationPresenter presenter;
    // --- Map container view ---
    private HCMapContainer mapContainer = null;
    private View widgetsLayout;
    private UICarouselWidgetContainer widgetContainer1;
    private UICarouselWidgetContainer widgetContainer2;
    private UICarouselWidgetContainer widgetContainer3;

    // --- Button that shows search panel ---
    private HWImageButton searchButton = null;

    // --- Button that shows current position on the map ---
    private HWImageButton currentPositionButton = null;

    // --- Back button ---
    private Button backButton;

    // --- Back Button's container ---
    private View backLayout;

    // --- Lock view with label ---
    private View lockView;

    // --- Route selector panel ---
    private HCRouteSelectorAndStartPanel routeSelector;

    // --- Extra button's panel ---
    private HCNavigationExtraPanel extraPanel;

    // --- Home button ---
    private View homeButton;

    // --- Work button ---
    private View workButton;

    /**
     * OnCreate callback
     *
     * @param savedInstanceState Saved state bundle
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so fields such as presenter
        // state are not rebuilt when the activity is recreated.
        setRetainInstance(true);
        GeoServiceFactory service = (GeoServiceFactory)HCApplication.instance.getDataContext().
                get("CommonDataContextKeyGeoBuilder");
        // The presenter is static, so one instance is shared by every NavigationController and
        // survives recreation of this fragment; it is built only on the first onCreate of the
        // process. Later controllers reuse it with the GeoServiceFactory captured at that time.
        if (presenter == null) {
            presenter = new NavigationPresenter(new GeoRouteSearcher(service),
                    HCApplication.instance.getDataContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback for view creation process
     *
     * @param view               New view that has been created in {@code onCreateView()} call
     * @param savedInstanceState Saved parameter-bundle that contains information about previous state
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.start();
        // Addresses passed in params are handled only after start() and only while a view is
        // attached. attach() repeats the same check, so whichever of the two runs last with a live
        // view delivers the addresses.
        if (params != null && presenter.isViewAttached()) {
            presenter.handleAddresses(params);
        }
    }

    /**
     * Create view for the app
     *
     * @param inflater           inflater to create view from
     * @param container          container for the view
     * @param savedInstanceState bundle with saved state
     * @return Generated in {@code inflater} view
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is attached to the presenter before any widget is looked up. Presenter
        // callbacks that arrive before the end of this method would touch fields that are still
        // null.
        presenter.attachView(this);
        View view = inflater.inflate(R.layout.controller_hcnavigation, container, false);

        mapContainer = (HCMapContainer) view.findViewById(R.id.map_container);
        mapContainer.setMapEventListener(this);

        widgetsLayout = view.findViewById(R.id.widgetsHorizontalLayout);
        widgetContainer1 = (UICarouselWidgetContainer) view.findViewById(R.id.mapWidgetContainer1Vertical);
        widgetContainer2 = (UICarouselWidgetContainer) view.findViewById(R.id.mapWidgetContainer2Vertical);
        widgetContainer3 = (UICarouselWidgetContainer) view.findViewById(R.id.mapWidgetContainer3Vertical);

        searchButton = (HWImageButton) view.findViewById(R.id.search_buttons);
        searchButton.setOnClickListener((View v) -> {
            openSearch();
        });
        currentPositionButton = (HWImageButton) view.findViewById(R.id.current_position);
        // The position button starts out invisible and with no click listener;
        // showCurrentPositionButton is what makes it usable.
        currentPositionButton.setVisibility(View.INVISIBLE);
        backLayout = view.findViewById(R.id.button_back_layout);
        lockView = view.findViewById(R.id.lock_with_label);

        routeSelector = (HCRouteSelectorAndStartPanel) view.findViewById(R.id.pager_route_selector_layout);
        routeSelector.setDelegate(this);

        extraPanel = (HCNavigationExtraPanel) view.findViewById(R.id.panel_extra);
        extraPanel.setDelegate(presenter);
        // The extra panel is given the presenter as its delegate before refreshState, so the
        // refresh can read from it.
        extraPanel.refreshState();

        homeButton = view.findViewById(R.id.navigation_home_btn);
        workButton = view.findViewById(R.id.navigation_work_btn);

        return view;
    }
    /**
     * Will be called after view controller was attached
     *
     * @param listener        listener responsible for handling actions from view controller
     * @param parametersBundle parameters passed to the controller
     */
    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> parametersBundle) {
        super.attach(listener, parametersBundle);
        // presenter is checked for null here because attach can be called before onCreate has
        // built the shared presenter.
        if (parametersBundle != null && presenter != null && presenter.isViewAttached()) {
            presenter.handleAddresses(parametersBundle);
        }
    }


    // --- States changes ---
    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mapContainer != null) mapContainer.startNavigation();
    }

    /**
     * Called when the Fragment is no longer started.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mapContainer != null) mapContainer.hideOverview();
    }
    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapContainer != null) mapContainer.stopNavigation();
    }

    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {@link Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapContainer != null) mapContainer.showOverview();
    }


    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is detached before destroy so that no callback from the presenter reaches views
        // that are being torn down. Because the presenter is static, destroy affects every
        // controller that shares it.
        presenter.detachView();
        presenter.destroy();
        if (mapContainer != null) mapContainer.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // restoreState is given the bundle that is being saved, so the map container decides what
        // to write into outState.
        if (mapContainer != null) mapContainer.restoreState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapContainer != null) mapContainer.onStart();
    }

    @Override
    public void showRouteSelection(List routes, int bestRoute, Location startLocation) {
        // Tracking is hidden and then shown again at once, so it restarts from a clean state
        // before new routes are drawn.
        hideMapTracking();

        showMapTracking();
        searchButton.setVisibility(View.INVISIBLE);
        homeButton.setVisibility(View.INVISIBLE);
        workButton.setVisibility(View.INVISIBLE);

        List<Location> locations = new ArrayList<>();
        // The start location is the only entry in the list of locations passed to the map.
        locations.add(startLocation);
        mapContainer.showRoutes(routes, bestRoute, locations);

        // Show back button as well
        showBackButton();

        showRouteSelector(routes, bestRoute);
    }

    @Override
    public void showRoute(List routes, Location startLocation) {
        hideMapTracking();

        showMapTracking();

        List<Location> locations = new ArrayList<>();
        locations.add(startLocation);

        // The route at index 0 is drawn as the best route and is the one sent with the
        // process-route action, so routes must not be empty here.
        mapContainer.showRoutes(routes, 0, locations);
        hideRouteSelector();
        showWidgets();
        hideBackButton();

        HashMap<String, Object> route = new HashMap<>();
        // The route is sent under the key "route"; the receiver of
        // HCNavigationControllerAction_ProcessRoute reads it from that key.
        route.put("route", routes.get(0));

        // Process route
        dispatchAction("HCNavigationControllerAction_ProcessRoute", route);

        searchButton.setVisibility(View.INVISIBLE);
        homeButton.setVisibility(View.INVISIBLE);
        workButton.setVisibility(View.INVISIBLE);
    }

    // --- Location / Track ---
    @Override
    public void showTrack(HWGeoTrack track, Location startLocation) {
        hideMapTracking();

        showMapTracking();

        List<Location> locations = new ArrayList<>();
        locations.add(startLocation);

        mapContainer.showTrack(track, locations);
    }

    @Override
    public void showAddresses(List addresses) {
        showMapTracking();
        showBackButton();
        searchButton.setVisibility(View.INVISIBLE);
        homeButton.setVisibility(View.INVISIBLE);
        workButton.setVisibility(View.INVISIBLE);

        mapContainer.showAddresses(addresses);
    }

    private void showRouteSelector(List routes, int bestRoute) {
        routeSelector.setVisibility(View.VISIBLE);
        routeSelector.setRoutes(routes, bestRoute);
    }

    private void hideRouteSelector() {
        routeSelector.resetSelection();
        routeSelector.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showExtraPanel() {
        extraPanel.refreshState();
        extraPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExtraPanel() {
        extraPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCurrentPositionButton() {
        currentPositionButton.setVisibility(View.VISIBLE);
        // The click listener is set only while the button is visible and is removed again in
        // hideCurrentPositionButton.
        currentPositionButton.setOnClickListener(v -> presenter.refreshRoute());
    }

    @Override
    public void hideCurrentPositionButton() {
        currentPositionButton.setVisibility(View.INVISIBLE);
        currentPositionButton.setOnClickListener(null);
    }

    @Override
    public void showHomeButton() {
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(v -> presenter.routeToHome());
    }

    @Override
    public void showWorkButton() {
        workButton.setVisibility(View.VISIBLE);
        workButton.setOnClickListener(v -> presenter.routeToWork());
    }

    @Override
    public void showHomeAddress(List addresses) {
        // Only the first address is used to move the camera, so the list must hold at least one
        // Address; an empty list throws before anything is shown.
        Address address = (Address) addresses.get(0);
        showAddresses(addresses);
        showBackButton();
        routeSelector.setStartBtnText(R.string.favorites_home);
        routeSelector.clearRoutes();
        routeSelector.setVisibility(View.VISIBLE);
        mapContainer.onLocationUpdate(address.getLocation());
    }

    @Override
    public void showWorkAddress(List addresses) {
        Address address = (Address) addresses.get(0);
        showAddresses(addresses);
        showBackButton();
        routeSelector.setStartBtnText(R.string.favorites_work);
        routeSelector.clearRoutes();
        routeSelector.setVisibility(View.VISIBLE);
        mapContainer.onLocationUpdate(address.getLocation());
    }

    @Override
    public void hideHomeButton() {
        // GONE, unlike the INVISIBLE used in resetNavigation, frees the layout space, and the
        // click listener is cleared as well so a hidden button cannot trigger routing.
        homeButton.setVisibility(View.GONE);
        homeButton.setOnClickListener(null);
    }

    @Override
    public void hideWorkButton() {
        workButton.setVisibility(View.GONE);
        workButton.setOnClickListener(null);
    }

    private void hideMapTracking() {
        mapContainer.hideTracking();
    }

    private void showMapTracking() {
        mapContainer.showTracking();
    }

    @Override
    public void openSearch() {
        sendAction("HCSearchControllerAction_Show");
    }

    @Override
    public void onError(Error error) {
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int textId) {
        Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show back button
     */
    @Override
    public void showBackButton() {
        // The settings wheel is hidden while the back button is shown and shown again in
        // hideBackButton; the two methods must stay paired. The button is looked up again on each
        // call instead of once in onCreateView.
        if (listener != null) listener.onAction(HCCoreAppActivity.hideSettingsWheelAction);

        backLayout.setVisibility(View.VISIBLE);
        backButton = (Button) backLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(v -> presenter.dismissRouting());
    }

    /**
     * Hide back button
     */
    @Override
    public void hideBackButton() {
        backLayout.setVisibility(View.INVISIBLE);
        if (listener != null) listener.onAction(HCCoreAppActivity.showSettingsWheelAction);
        backButton = (Button) backLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(null);
    }

    /**
     * Reset navigation to the original state
     */
    @Override
    public void resetNavigation() {
        // Hide back button and stay at the full map with search panel
        hideBackButton();
        // Tracking is switched on and then off, so the map is left with tracking hidden after a
        // reset.
        showMapTracking();
        hideMapTracking();
        hideRouteSelector();
        // Widgets are cleared and their layout collapsed; they are rebuilt only by showRoute
        // through showWidgets.
        hideWidgets();
        searchButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.INVISIBLE);
        workButton.setVisibility(View.INVISIBLE);
        // Update home and work addresses
        presenter.loadHomeAndWorkAddresses();
    }

    @Override
    public void onLocationUpdate(Location location) {
        // Only the animation flag differs from onLocationUpdateSilently; both pass the fix's own
        // bearing.
        mapContainer.setCurrentPosition(location, true, location.getBearing());
    }

    @Override
    public void onLocationUpdateSilently(Location location) {
        mapContainer.setCurrentPosition(location, false, location.getBearing());
    }

    @Override
    public void onMarkerVisibilityChanged(boolean isVisible) {
        presenter.onNavigationActiveChanged(isVisible);
    }

    // --- Events, generated by map container ---
    @Override
    public void onMapClicked(@NonNull Location mapLocation) {
        presenter.onLocationUpdate(mapLocation);
    }

    @Override
    public void onMapLongClicked(@NonNull Location mapLocation) {
        presenter.onTrackLocation(mapLocation);
    }

    @Override
    public void onInfoWindowClicked(@NonNull Location mapLocation) {
        presenter.onRouteLocation(mapLocation);
    }

    @Override
    public void onViewAttached() {
        presenter.onStart();
    }

    @Override
    public void onMapLoaded() {
        presenter.onStop();
    }

    /**
     * Called when route should be selected from the routes list
     * Selection will activate new route
     *
     * @param routeIndex Index of route to select
     */
    @Override
    public void onStartNavigation(int routeIndex) {
        // A negative index other than -1 is ignored. The value -1 is reserved to confirm the
        // selected address instead of starting a route.
        if (routeIndex >= 0) {
            // Route selected
            presenter.onStartNavigation(routeIndex);
        } else if (routeIndex == -1) {
            // Special index, start navigation with selected address
            presenter.confirmAddress();
        }
    }

    /**
     * Called, when route should be previewed
     *
     * @param routeIndex Index of route to preview
     */
    @Override
    public void onRouteSelected(int routeIndex) {
        presenter.onRouteSelected(routeIndex);
    }

    // --- Private methods ---

    private void showWidgets() {
        initWidgets();
        widgetsLayout.setVisibility(View.VISIBLE);
    }

    private void hideWidgets() {
        clearWidgets();
        widgetsLayout.setVisibility(View.GONE);
    }

    /**
     * Each container first drops its current widget and then removes all child views; both steps
     * run for all three containers.
     */
    private void clearWidgets() {
        widgetContainer1.removeCurrentWidget();
        widgetContainer2.removeCurrentWidget();
        widgetContainer3.removeCurrentWidget();

        widgetContainer1.removeAllViews();
        widgetContainer2.removeAllViews();
        widgetContainer3.removeAllViews();
    }

    private void initWidgets() {
        // Add widget 1-2-3 to positions
        HWSettings settings = (HWSettings)HCApplication.instance.getDataContext().get("Settings");
        HWGeoNavigator geoNavigator = (HWGeoNavigator)HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoNavigator");

        // Both modules are looked up by string key and cast with no null check; if the navigator
        // has no module under a key, null is passed on to every container's show call.
        SpeedInfoNavigatorModule speedInfoNavigatorModule = (SpeedInfoNavigatorModule) geoNavigator.getModule("SpeedInfoNavigatorModuleKey");
        TripInfoGeoNavigationModule tripInfoGeoNavigationModule = (TripInfoGeoNavigationModule) geoNavigator.getModule("TripInfoGeoNavigationModuleKey");

        // Old widgets are cleared before new ones are posted, so calling initWidgets twice in a
        // row does not stack views in a container.
        clearWidgets();
        String widgetStringTypeH1 = settings.getString("SettingsKeyMapWidget1Type");
        String widgetStringTypeH2 = settings.getString("SettingsKeyMapWidget2Type");
        String widgetStringTypeH3 = settings.getString("SettingsKeyMapWidget3Type");

        // Detect index for each type
        int widgetIndexH1 = widgetTypeIndex(widgetStringTypeH1);
        final int widgetIndexH2 = widgetTypeIndex(widgetStringTypeH2);
        final int widgetIndexH3 = widgetTypeIndex(widgetStringTypeH3);

        // The containers are filled one second later on a Handler bound to the calling thread's
        // looper, so this must run on the main thread. The posted block casts listener to
        // HCCoreAppActivity at run time, not now, so it reads whatever listener holds when it
        // fires.
        Handler handler =  new Handler();
        handler.postDelayed(() -> {
            widgetContainer1.show((HCCoreAppActivity)listener,
                    tripInfoGeoNavigationModule,
                    speedInfoNavigatorModule,
                    settings,
                    widgetIndexH1,
                    "SettingsKeyMapWidget1Type");

            widgetContainer2.show((HCCoreAppActivity)listener,
                    tripInfoGeoNavigationModule,
                    speedInfoNavigatorModule,
                    settings,
                    widgetIndexH2,
                    "SettingsKeyMapWidget2Type");

            widgetContainer3.show((HCCoreAppActivity)listener,
                    tripInfoGeoNavigationModule,
                    speedInfoNavigatorModule,
                    settings,
                    widgetIndexH3,
                    "SettingsKeyMapWidget3Type");
        }, 1000);
    }

    /**
     * Maps a widget type setting to its carousel position: Speed 0, AvgSpeed 1, Distance 2,
     * DistanceToFinish 3, ETA 4, TravelTime 5, ToFinishTime 6. A null or unrecognised value falls
     * back to 0, the same as Speed, so a missing setting still shows a widget.
     */
    private int widgetTypeIndex(String typeText) {
        int index = 0;

        if (typeText == null || typeText.equals("MapWidgetTypeSpeed")) {
            index = 0;
        }
        else if (typeText.equals("MapWidgetTypeAvgSpeed")) {
            index = 1;
        }
        else if (typeText.equals("MapWidgetTypeDistance")) {
            index = 2;
        }
        else if (typeText.equals("MapWidgetTypeDistanceToFinish")) {
            index = 3;
        }
        else if (typeText.equals("MapWidgetTypeETA")) {
            index = 4;
        }
        else if (typeText.equals("MapWidgetTypeTravelTime")) {
            index = 5;
        }
        else if (typeText.equals("MapWidgetTypeToFinishTime")) {
            index = 6;
        }

        return index;
    }
}
