/*
 * Shows a dashboard card with three sections: navigation, music and the most recent call. It swaps
 * between five scene layouts with a ChangeBounds transition. onAttached looks up shared services
 * in the application data context, builds the scenes, registers observers and shows the main
 * scene. Each scene's enter action binds the call, navigation and music parts of the freshly
 * inflated views. When a transition ends, refreshSummary wires click handlers on the new views.
 * Mode, the route offered for starting, and the home and work addresses are shared fields that
 * these handlers read and change.
 */
package com.renrovel.cast.View.Dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.transition.ChangeBounds;
import android.support.transition.Scene;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Calls.CallContact;
import com.renrovel.cast.BLL.Calls.CallLogEntry;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.View.HCUIGuidanceWidgetOtherLayout;
import com.renrovel.cast.View.HWButton;
import com.renrovel.cast.android.R;
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.offline.geoservices.GeoServiceFactory;
import com.renrovel.offline.views.UICarouselWidgetContainer;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapETAWidget;
import com.renrovel.offline.views.UITravelWidgets.Map.TravelFormatUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWCore.jni.UIDateTime;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Geo.jni.GeoHelper;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.Route;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.Offline.jni.GuidanceModule;
import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWProperty.jni.HWPropertyRecord;
import objc.HWSettings.jni.HWSettings;
import objc.jnisupport.jni.JNIObject;

public class HCDashboardSummaryView extends HCDashboardWidgetView implements Observer {


    /**
     * Action keys sent to pageManager.onAction when a tap must open a full screen instead of
     * expanding this card: navigation with no saved addresses, music with no provider, and
     * contacts with no recent calls.
     */
    public static String startNavigationActionKey   = "HCDashboardSummaryController_StartNavigationFromDash";
    public static String startContactsActionKey     = "HCDashboardSummaryController_StartContactsFromDash";
    public static String startMusicActionKey        = "HCDashboardSummaryController_StartMusicFromDash";

    /**
     * Each of these public container references is looked up again in refreshSummary after every
     * transition, because a scene change replaces the views they point to.
     */
    public ConstraintLayout navContainer;
    public ConstraintLayout musicContainer;
    public ConstraintLayout callContainer;

    private ConstraintLayout            rootLayout;
    private HWSettings                  settings;
    private ContactManager              contactManager;
    private HWGeoNavigator              geoNavigator;
    private TripInfoGeoNavigationModule tripInfoModule;
    private GeoHelper                   geoHelper;
    private HWGeoLocator                geoLocator;
    private AnalyticsTracker            analyticsTracker;
    private MusicProviderKeeper         musicKeeper;
    /**
     * Property record for the app navigation state. onAttached observes it, and the navigation
     * container's tap handler compares its string value against the Free and Navi states.
     */
    private HWPropertyRecord            navigationState;
    private enum ViewMode {MAIN, NAVIGATION, MUSIC, CONTACTS};




    /**
     * One scene per card layout, all sharing the same container inside rootLayout. The navigation
     * mode has two scenes: navyWidgetsTransition when the route keeper holds a current route,
     * navyTransition otherwise.
     */
    private Scene mainTransition;
    private Scene navyTransition;
    private Scene navyWidgetsTransition;
    private Scene musicTransition;
    private Scene callTransition;
    /**
     * Shared by every TransitionManager.go call. Its end listener is what triggers refreshSummary
     * after each scene change.
     */
    private ChangeBounds changeBounds;

    /**
     * Only switchMode assigns this. Choosing the mode already active toggles back to MAIN.
     */
    private ViewMode        currentMode     = ViewMode.MAIN;

    private RouteKeeper routeKeeper;
    /**
     * Favourite addresses filled in by the loadFavoriteAddresses callback in
     * bindNavigationSection. Until that callback has run they stay null, and refreshSummary shows
     * no destination description.
     */
    private Address     homeAddress         = null;
    private Address     workAddress         = null;
    /**
     * Route offered for starting from the card. It is cleared by switchMode for any mode except
     * NAVIGATION, and by the enter actions of the main, music and call scenes, so it survives only
     * into the navigation scenes.
     */
    private Route       activeRoute         = null;





    public HCDashboardSummaryView(Context context) {
        super(context);
    }

    public HCDashboardSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }




    @Override
    public void onAttached() {
        super.onAttached();

        // Inflated with no parent, so the root's XML layout params are not applied; they are set
        // explicitly just before addView at the end of this method.
        rootLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.controller_hcdashboard_summary, null, false);

        settings            = (HWSettings)          HCApplication.instance.getDataContext().get("Settings");
        contactManager      = (ContactManager)      HCApplication.instance.getDataContext().get("CommonDataContextContactManager");
        geoNavigator        = (HWGeoNavigator)      HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoNavigator");
        // Fetched from the navigator once per attach; bindNavigationSection hands it to the ETA
        // and carousel widgets.
        tripInfoModule      = (TripInfoGeoNavigationModule) geoNavigator.getModule("TripInfoGeoNavigationModuleKey");
        musicKeeper         = (MusicProviderKeeper) HCApplication.instance.getDataContext().get("HCMusicProviderKeeperCommonKey");
        routeKeeper         = (RouteKeeper)         HCApplication.instance.getDataContext().get("CommonDataContextKeyRouteKeeper");

        // The null check keeps the geo helper from a previous attach, so it is created and loaded
        // once per view instance.
        if (this.geoHelper == null) {
            GeoServiceFactory serviceBuilder = (GeoServiceFactory)HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoBuilder");
            this.geoHelper  = serviceBuilder.createGeoHelper();
            this.geoHelper.load();
        }
        this.geoLocator = (HWGeoLocator)HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator");

        analyticsTracker = (AnalyticsTracker)HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey");
        navigationState = settings.getPropertyRecord("AppNavigationState");
        // Whenever the navigation state changes while the card is in NAVIGATION mode,
        // transitionToNavigation runs again so the scene matches whether the route keeper now
        // holds a current route. In other modes the change is ignored here.
        HWObserverHelper.getInstance().startNotify(this, HWPropertyRecord.ObservingKeySourceValue, navigationState, () -> {
            if (this.currentMode == ViewMode.NAVIGATION) {
                transitionToNavigation();
            }
        });

        // Registers this view as an Observer on the provider current at attach time; update then
        // refreshes the music section. onDetachedFromWindow removes it from the provider current
        // at detach.
        if (musicKeeper != null && musicKeeper.getCurrentProvider() != null)
            musicKeeper.getCurrentProvider().addObserver(this);

        // Scenes, listeners and the initial mode are set up only when inflation produced a layout.
        if (this.rootLayout != null) {
            ViewGroup rootTransaction = this.rootLayout.findViewById(android.support.design.R.id.container);
            // Scene.getSceneForLayout inflates the given layout into rootTransaction on entry, so
            // every entry yields new views that need binding again.
            mainTransition         = Scene.getSceneForLayout(rootTransaction, R.layout.controller_hcdashboard_summary_main, getContext());
            navyTransition         = Scene.getSceneForLayout(rootTransaction, R.layout.controller_hcdashboard_summary_navy, getContext());
            navyWidgetsTransition  = Scene.getSceneForLayout(rootTransaction, R.layout.controller_hcdashboard_summary_navy_widgets, getContext());
            musicTransition         = Scene.getSceneForLayout(rootTransaction, R.layout.controller_hcdashboard_summary_music, getContext());
            callTransition         = Scene.getSceneForLayout(rootTransaction, R.layout.controller_hcdashboard_summary_call, getContext());

            this.mainTransition.setExitAction(() -> {});
            // Entering main, music or call clears activeRoute so a route chosen earlier is not
            // offered again. The navigation enter actions below leave it untouched.
            this.mainTransition.setEnterAction(() -> {
                this.activeRoute = null;
                this.bindCallSection(mainTransition.getSceneRoot());
            });

            this.navyTransition.setExitAction(() -> {});
            this.navyTransition.setEnterAction(() -> this.bindCallSection(this.navyTransition.getSceneRoot()));

            this.navyWidgetsTransition.setEnterAction(() -> this.bindCallSection(navyWidgetsTransition.getSceneRoot()));
            this.navyWidgetsTransition.setExitAction(() -> {});

            this.musicTransition.setExitAction(() -> {});
            this.musicTransition.setEnterAction(() -> {
                this.activeRoute = null;
                this.bindCallSection(musicTransition.getSceneRoot());
            });

            this.callTransition.setExitAction(() -> {});
            this.callTransition.setEnterAction(() -> {
                this.activeRoute = null;
                this.bindCallSection(callTransition.getSceneRoot());
            });

            changeBounds = new ChangeBounds();
            // Only the end callback does work. Rebinding click handlers after the new scene's
            // views exist means refreshSummary sees the layout of the scene just entered.
            changeBounds.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(@NonNull Transition transition) {}
                @Override
                public void onTransitionEnd(@NonNull Transition transition) {
                    refreshSummary();
                }
                @Override
                public void onTransitionCancel(@NonNull Transition transition) {}
                @Override
                public void onTransitionPause(@NonNull Transition transition) {}
                @Override
                public void onTransitionResume(@NonNull Transition transition) {}
            });

            // currentMode starts as MAIN, so switchMode toggles it and stays on MAIN, entering the
            // main scene and later triggering refreshSummary through the transition end.
            this.switchMode(ViewMode.MAIN);

            this.refreshMusicSection();
        }

        // MATCH_PARENT in both directions, using RecyclerView params, fills the host with the
        // card.
        rootLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        addView(rootLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the two registrations made in onAttached: the navigation state observer and the
        // music provider observer.
        HWObserverHelper.getInstance().stopNotify(this);
        if (musicKeeper != null && musicKeeper.getCurrentProvider() != null)
            musicKeeper.getCurrentProvider().deleteObserver(this);
    }


    @Override
    public void setStatic() {

    }

    @Override
    public void setDimanic() {
        super.setDimanic();

    }



    /**
     * Called after every transition. It writes the destination description and, in NAVIGATION mode
     * with an active route, its time and distance. It then attaches click handlers to whichever
     * containers and buttons the current scene contains, and finishes by scheduling a music
     * refresh. Every lookup goes through rootLayout, so views missing from a scene are simply
     * skipped by the null checks.
     */
    public void refreshSummary() {
        navContainer = this.rootLayout.findViewById(R.id.nav_container);
        TextView descriptionView = this.rootLayout.findViewById(R.id.tv_route_description);

        // Before noon the work address is offered, afterwards the home address
        int AM_PM = Calendar.getInstance().get(Calendar.AM_PM);

        // Calendar.AM_PM is AM (0) before noon and PM (1) after. A 9:00 call with a work address
        // fills the description from workAddress; a 9:00 call with only a home address fills
        // nothing.
        if (AM_PM == Calendar.AM && workAddress != null) {
            // Set short description
            if (descriptionView != null) {
                // Missing properties become empty strings so the TextUtils.isEmpty checks and
                // String.format below never see null.
                String geoObjName = workAddress.getProperties().getStringForType(Address.AddressPropTypePlaceName) == null ? "" : workAddress.getProperties().getStringForType(Address.AddressPropTypePlaceName);
                String street     = workAddress.getProperties().getStringForType(Address.AddressPropTypeStreet)     == null ? "" : workAddress.getProperties().getStringForType(Address.AddressPropTypeStreet);
                String building   = workAddress.getProperties().getStringForType(Address.AddressPropTypeBuildNumber) == null ? "" : workAddress.getProperties().getStringForType(Address.AddressPropTypeBuildNumber);

                // With a place name: name, street and building on three lines when both are
                // present, name and street on two lines when only the street is present, otherwise
                // the name alone. Without a place name, street and building are joined by a space,
                // e.g. street "Main" and empty building gives "Main ".
                if (!TextUtils.isEmpty(geoObjName)) {
                    if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(building)) {
                        descriptionView.setText(String.format(Locale.ROOT, "%s\n%s\n%s", geoObjName , street, building));
                    }
                    else if (!TextUtils.isEmpty(street)) {
                        descriptionView.setText(String.format(Locale.ROOT, "%s\n%s", geoObjName , street));
                    }
                    else if (!TextUtils.isEmpty(geoObjName)) {
                        descriptionView.setText(geoObjName);
                    }
                }
                else {
                    descriptionView.setText(String.format(Locale.ROOT, "%s %s", street, building));
                }
            }

            // Time and distance are filled only in NAVIGATION mode with an active route.
            // bindNavigationSection, called next, may write the same views again in its own
            // format.
            if (this.currentMode == ViewMode.NAVIGATION && activeRoute != null) {
                TextView timeView       = this.rootLayout.findViewById(com.facebook.R.id.time);
                TextView distanceView   = this.rootLayout.findViewById(R.id.distance);

                if (distanceView != null) {
                    distanceView.setText(TravelFormatUtils.formatDistanceValue(activeRoute.getDistance()));
                }

                if (timeView != null) {
                    timeView.setText(UIDateTime.formatDuration(activeRoute.getTime(), UIDateTime.UIDTFormat_hm_smart));
                }

                this.bindNavigationSection(this.rootLayout);
            }
        }
        else if(AM_PM == Calendar.PM && this.homeAddress != null){
            // Set short description
            if (descriptionView != null) {
                // Same description rules as the work branch above, applied to the home address
                // after noon.
                String geoObjName = homeAddress.getProperties().getStringForType(Address.AddressPropTypePlaceName) == null ? "" : homeAddress.getProperties().getStringForType(Address.AddressPropTypePlaceName);
                String street     = homeAddress.getProperties().getStringForType(Address.AddressPropTypeStreet)     == null ? "" : homeAddress.getProperties().getStringForType(Address.AddressPropTypeStreet);
                String building   = homeAddress.getProperties().getStringForType(Address.AddressPropTypeBuildNumber) == null ? "" : homeAddress.getProperties().getStringForType(Address.AddressPropTypeBuildNumber);

                if (!TextUtils.isEmpty(geoObjName)) {
                    if (!TextUtils.isEmpty(street) && !TextUtils.isEmpty(building)) {
                        descriptionView.setText(String.format(Locale.ROOT, "%s\n%s\n%s", geoObjName , street, building));
                    }
                    else if (!TextUtils.isEmpty(street)) {
                        descriptionView.setText(String.format(Locale.ROOT, "%s\n%s", geoObjName , street));
                    }
                    else if (!TextUtils.isEmpty(geoObjName)) {
                        descriptionView.setText(geoObjName);
                    }
                }
                else {
                    descriptionView.setText(String.format(Locale.ROOT, "%s %s", street, building));
                }
            }
            if (this.currentMode == ViewMode.NAVIGATION && activeRoute != null) {
                TextView timeView       = this.rootLayout.findViewById(com.facebook.R.id.time);
                TextView distanceView   = this.rootLayout.findViewById(R.id.distance);

                if (distanceView != null) {
                    distanceView.setText(TravelFormatUtils.formatDistanceValue(activeRoute.getDistance()));
                }

                if (timeView != null) {
                    timeView.setText(UIDateTime.formatDuration(activeRoute.getTime(), UIDateTime.UIDTFormat_hm_smart));
                }

                this.bindNavigationSection(this.rootLayout);
            }
        }

        navContainer = this.rootLayout.findViewById(R.id.nav_container);
        if (navContainer != null) {
            // The tap handler runs at click time, so it rereads the navigation state, but it uses
            // the AM_PM value captured when refreshSummary last ran.
            navContainer.setOnClickListener(v -> {
                // In the Free state, a tap shows the address matching the time of day on the map,
                // passing a one-element list under "addresses". When no favourites exist at all,
                // it opens navigation. When only the other address exists, the tap does nothing.
                if ("AppNavigationStateFree".equals(navigationState.getStringValue())) {
                    if (AM_PM == Calendar.AM && workAddress != null) {
                        HashMap<String, Object> dict = new HashMap<>();

                        List<Address> addresses = new ArrayList<>();
                        addresses.add(workAddress);

                        dict.put("addresses", addresses);

                        pageManager.onActionWithData("HCSearchPOIResultAction_ShowOnMap", dict);
                    }
                    else if (AM_PM == Calendar.PM && homeAddress != null){
                        HashMap<String, Object> dict = new HashMap<>();
                        List<Address> addresses = new ArrayList<>();
                        addresses.add(homeAddress);
                        dict.put("addresses", addresses);
                        pageManager.onActionWithData("HCSearchPOIResultAction_ShowOnMap", dict);
                    }
                    else if (homeAddress == null && workAddress == null){
                        pageManager.onAction(startNavigationActionKey);
                    }
                }
                else if ("AppNavigationStateNavi".equals(navigationState.getStringValue())) {
                    this.switchMode(ViewMode.NAVIGATION);
                }
            });
        }

        musicContainer = this.rootLayout.findViewById(R.id.mucic_container);
        if (musicContainer != null) {
            // With no provider, the card returns to MAIN first and then asks pageManager to open
            // the music screen. With a provider, the tap toggles MUSIC: tapping in MUSIC mode
            // returns to MAIN.
            musicContainer.setOnClickListener(v -> {
                if (this.musicKeeper.getCurrentProvider() == null) {
                    if (this.currentMode != ViewMode.MAIN) {
                        this.switchMode(ViewMode.MAIN);
                    }
                    this.pageManager.onAction(startMusicActionKey);
                }
                else {
                    this.switchMode(ViewMode.MUSIC);
                }
            });
        }
        // Every scene's layout holds the music container, so it is found in each mode.
        Button playButton = musicContainer.findViewById(R.id.dashboard_music_play_pause_button);
        // The handler is attached only if a provider exists at bind time, but it reads
        // getCurrentProvider again on each click.
        if (playButton != null && musicKeeper.getCurrentProvider() != null) {
            playButton.setOnClickListener(v -> {
                // Resuming is done by replaying the provider's current track index, not by a
                // separate resume call.
                if (musicKeeper.getCurrentProvider().isPlaying()) {
                    musicKeeper.getCurrentProvider().pause();
                }
                else {
                    musicKeeper.getCurrentProvider().playTrack(musicKeeper.getCurrentProvider().getCurrentTrackIndex());
                }
            });
        }

        this.callContainer = this.rootLayout.findViewById(R.id.call_container);
        if (this.callContainer != null) {
            // Outside CONTACTS mode with no recent calls, the card falls back to MAIN and opens
            // the contacts screen; with recent calls it switches to CONTACTS. In CONTACTS mode,
            // switchMode(CONTACTS) toggles back to MAIN. With no contact manager, outside CONTACTS
            // the tap does nothing.
            this.callContainer.setOnClickListener(v -> {
                if (this.currentMode != ViewMode.CONTACTS) {
                    if (contactManager != null){
                        if (contactManager.getRecentCalls() == null || contactManager.getRecentCalls().isEmpty()) {
                            if (this.currentMode != ViewMode.MAIN) {
                                this.switchMode(ViewMode.MAIN);
                            }
                            pageManager.onAction(startContactsActionKey);
                        }
                        else {
                            this.switchMode(ViewMode.CONTACTS);
                        }
                    }
                }
                else {
                    this.switchMode(ViewMode.CONTACTS);
                }
            });
        }

        ImageView forwardBtn = this.rootLayout.findViewById(R.id.icon_music_player_forward);

        if (forwardBtn != null && musicKeeper.getCurrentProvider() != null) {
            forwardBtn.setOnClickListener(v -> {

                int position = -1;
                // Setting track to play
                if(settings.getBoolean("SettingsKeyPlayerShuffle")){
                    // Shuffle draws a uniform index in [0, trackCount) and redraws while it equals
                    // the current track, unless there is only one track. For example, with 5
                    // tracks and current 2, any of 0, 1, 3 or 4 is kept.
                    do {
                        position = (int)(Math.random() * musicKeeper.getCurrentProvider().getTrackCount());
                    }
                    while (position == musicKeeper.getCurrentProvider().getCurrentTrackIndex()
                            && musicKeeper.getCurrentProvider().getTrackCount() > 1);
                }
                else {
                    // Without shuffle the index advances and wraps: with 5 tracks, current 4 goes
                    // to 0 and current 1 goes to 2.
                    if (musicKeeper.getCurrentProvider().getCurrentTrackIndex() == musicKeeper.getCurrentProvider().getTrackCount() - 1) {
                        position = 0;
                    }
                    else position = musicKeeper.getCurrentProvider().getCurrentTrackIndex() + 1;
                }

                musicKeeper.getCurrentProvider().playTrack(position);
            });
        }

        ImageView rewindBtn = this.rootLayout.findViewById(R.id.icon_music_player_rewind);

        if (rewindBtn != null && musicKeeper.getCurrentProvider() != null) {
            rewindBtn.setOnClickListener(v -> {
                // Rewind steps back and wraps to the last track: with 5 tracks, current 0 goes to
                // 4 and current 3 goes to 2.
                int position = musicKeeper.getCurrentProvider().getCurrentTrackIndex() - 1 < 0 ?
                        musicKeeper.getCurrentProvider().getTrackCount() - 1   :
                        musicKeeper.getCurrentProvider().getCurrentTrackIndex() - 1;


                musicKeeper.getCurrentProvider().playTrack(position);
            });
        }

        HWButton startBtn = this.rootLayout.findViewById(R.id.b_start_navigation);
        if (startBtn != null) {
            startBtn.setOnClickListener(v -> {
                // Needs both a chosen route and a page manager. The route goes into a parameter
                // dictionary under "fullRoute", "finishLocation", "transiteLocations" and
                // "traffic", the last parsed from the route's traffic property string.
                if (activeRoute != null && this.pageManager != null) {
                    HashMap<String, Object> dict = new HashMap<>();
                    dict.put("route", activeRoute);

                    HWDictionary routeParams = new HWDictionary();
                    routeParams.setObject(activeRoute.getGeoRoute(), "fullRoute");
                    HWLocation location = HWLocation.fromLocation(activeRoute.getOriginalFinishLocation());
                    routeParams.setObject(location, "finishLocation");
                    // Each wrapper is marked free right after it has been stored in routeParams.
                    JNIObject.markAsFree(location);
                    List<HWLocation> transiteLocations = activeRoute.getOriginalTransiteLocations();
                    routeParams.setArray(transiteLocations, "transiteLocations");
                    JNIObject.markAsFree(transiteLocations);
                    routeParams.setArray(HWGeoTrafficCalculator.parseTrafficInfos(activeRoute.getProperties().getStringForType(Route.RoutePropTypeTrafficData)), "traffic");

                    this.geoNavigator.startTrackNavigation(activeRoute, routeParams, null);
                    // Set before transitionToNavigation, which picks its scene by checking
                    // routeKeeper.getCurrentRoute().
                    this.routeKeeper.setCurrentRoute(activeRoute);

                    this.transitionToNavigation();
                }
            });
        }

        this.refreshMusicSection();
    }

    /**
     * Example: in MUSIC mode, switchMode(MUSIC) clears activeRoute and returns to MAIN, while
     * switchMode(NAVIGATION) keeps activeRoute and enters a navigation scene. Each transition ends
     * by calling refreshSummary through changeBounds.
     */
    private void switchMode(ViewMode forMode) {
        if (forMode != ViewMode.NAVIGATION) {
            this.activeRoute  = null;
        }

        // Selecting the current mode again collapses the card back to MAIN; selecting MAIN while
        // in MAIN stays on MAIN.
        if (forMode == this.currentMode) {
            this.currentMode = ViewMode.MAIN;
        }
        else {
            this.currentMode = forMode;
        }

        switch (this.currentMode) {
            case MAIN:
                this.transitionToMain();
                break;
            case NAVIGATION:
                this.transitionToNavigation();
                break;
            case MUSIC:
                this.transitionToMusic();
                break;
            case CONTACTS:
                this.transitionToCalls();
                break;
        }
    }

    private void transitionToMain() {
        TransitionManager.go(this.mainTransition, this.changeBounds);
    }

    private void transitionToMusic() {
        TransitionManager.go(this.musicTransition, this.changeBounds);
    }

    private void transitionToCalls() {
        TransitionManager.go(this.callTransition, this.changeBounds);
    }

    /**
     * The widgets scene, with guidance and carousel widgets, is used while the route keeper holds
     * a current route; otherwise the plain navigation scene is used.
     */
    private void transitionToNavigation() {
        if (this.routeKeeper.getCurrentRoute() != null) {
            TransitionManager.go(this.navyWidgetsTransition, this.changeBounds);
        }
        else {
            TransitionManager.go(this.navyTransition, this.changeBounds);
        }
    }

    /**
     * Run by every scene enter action on that scene's root, so it binds the call section of the
     * new views and then the navigation and music sections too. The shown contact is the first
     * entry of getRecentCalls.
     */
    private void bindCallSection(ViewGroup rootView) {
        // Show the photo or the initial letter of the last caller
        if (contactManager != null){
            CallContact callContact;
            if (contactManager.getRecentCalls() != null &&  !contactManager.getRecentCalls().isEmpty()){
                callContact = contactManager.getRecentCalls().get(0).getContact();
            }
            else {
                callContact = null;
            }
            CircleImageView contactImgView = rootView.findViewById(R.id.contact_icon_view);
            TextView contactShortNameView = rootView.findViewById(R.id.contact_name_short);

            ImageView contactStandardIcon = rootView.findViewById(R.id.contact_icon);

            TextView contactName = rootView.findViewById(R.id.tv_contact_name);

            Bitmap contactImage = null;

            if (callContact != null) {
                contactImage = callContact.getPhoto(this.getContext());
            }

            // A named contact shows either its photo or a round 200x200 drawable with the first
            // letter of the name in white bold, using the bundled font asset. An unnamed or absent
            // contact shows the standard icon instead.
            if (callContact != null && callContact.name != null && !callContact.name.isEmpty()) {
                if (contactImage != null) {
                    contactStandardIcon.setVisibility(INVISIBLE);
                    contactImgView.setVisibility(VISIBLE);
                    contactShortNameView.setVisibility(INVISIBLE);
                    contactImgView.setImageBitmap(contactImage);
                }
                else {
                    contactShortNameView.setVisibility(INVISIBLE);
                    contactStandardIcon.setVisibility(INVISIBLE);
                    contactImgView.setVisibility(VISIBLE);
                    contactImgView.setImageDrawable(TextDrawable.builder().beginConfig().textColor(Color.WHITE).width(200).height(200).bold().useFont(
                            Typeface.createFromAsset(this.getResources().getAssets(), "Renrovel.ttf")).endConfig().round().build(callContact.name.substring(0, 1), 0));
                }
            }
            else {
                contactStandardIcon.setVisibility(VISIBLE);
                contactImgView.setVisibility(INVISIBLE);
                contactShortNameView.setVisibility(INVISIBLE);
            }

            if (contactName != null) {
                if (callContact == null) {
                    contactName.setText(R.string.title_contacts);
                }
                else {
                    // A contact without a name is labelled with its phone number. With no recent
                    // call the generic contacts title is shown.
                    contactName.setText(callContact.name == null ? callContact.getPhoneNumber() : callContact.name);
                }
            }


            Button callBtn = rootView.findViewById(R.id.dashboard_call_btn);
            // Call and message handlers are attached only when a recent contact exists. Both check
            // the SIM at click time and show a toast instead of acting when it is not ready.
            if(callBtn != null && callContact != null){
                final CallContact finalCallContact = callContact;
                final String fullPhoneNumber = finalCallContact == null ? "" : finalCallContact.getPhoneNumber();

                callBtn.setOnClickListener(v -> {
                    if (!isSimAvailable()) {
                        Toast.makeText(getContext(), R.string.toast_message_sim_is_not_available, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The call start is tracked before the call is placed.
                        this.analyticsTracker.trackCallStart();
                        contactManager.placeCall(fullPhoneNumber);
                    }
                });
            }

            // Binding message button
            Button messageBtn = rootView.findViewById(R.id.dashboard_message_btn);
            if (messageBtn != null && callContact != null) {
                // The message screen receives a two-element array: the phone number, then the name
                // or an empty string when the name is null.
                final String[] params = new String[]{callContact.getPhoneNumber(), callContact.name != null ? callContact.name : ""};

                messageBtn.setOnClickListener(v -> {
                    if (!isSimAvailable()) {
                        Toast.makeText(getContext(), R.string.toast_message_sim_is_not_available, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        HashMap<String, Object> dict = new HashMap<>();
                        dict.put("CONTACT_PHONE_EXTRA_KEY", params);
                        this.pageManager.onActionWithData("HCMessagePatternControllerAction_Show", dict);
                    }
                });
            }

        }
        else {
            // Without a contact manager, the photo and initial views are hidden and the header
            // text for recent calls is shown.
            CircleImageView contactImgView = rootView.findViewById(R.id.contact_icon_view);
            TextView contactShortNameView = rootView.findViewById(R.id.contact_name_short);

            ImageView contactStandardIcon = rootView.findViewById(R.id.contact_icon);

            TextView contactName = rootView.findViewById(R.id.tv_contact_name);

            contactImgView.setVisibility(INVISIBLE);
            contactShortNameView.setVisibility(INVISIBLE);
            contactName.setText(R.string.widget_dashboard_header_recent_calls);
        }

        // Navigation and music are bound last, so a single scene entry refreshes all three
        // sections.
        this.bindNavigationSection(rootView);

        this.refreshMusicSection();
    }

    private boolean isSimAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Any SIM state other than READY, such as absent, locked or unknown, counts as
        // unavailable, as does a missing telephony service.
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The navigation state string chooses the content. The ETA widget appears only in the Navi
     * state. Free with no active route loads the favourite addresses to pick a title. A current
     * route in the keeper binds the guidance and carousel widgets. The Route state, or an active
     * route, shows time and distance for the route to start.
     */
    private void bindNavigationSection(ViewGroup rootView) {

        TextView titleView = rootView.findViewById(R.id.tv_map_target_name);
        ImageView iconView = rootView.findViewById(R.id.icon_navi);

        // Stays empty when settings is missing, so none of the state comparisons below match.
        String appState = "";
        if (settings != null) {
            appState = settings.getString("AppNavigationState");
        }

        UIMapETAWidget wETA = rootView.findViewById(R.id.widget_eta);
        if (wETA != null) {
            if ("AppNavigationStateNavi".equals(appState)) {
                wETA.setVisibility(VISIBLE);
                wETA.bindModule(this.tripInfoModule);
                titleView.setVisibility(INVISIBLE);
            }
            else {
                wETA.setVisibility(INVISIBLE);
                titleView.setVisibility(VISIBLE);
            }
        }

        if ("AppNavigationStateFree".equals(appState) && this.activeRoute == null) {
            final AddressUtil addressUtil = (AddressUtil)((HCCoreAppActivity)this.pageManager).getDataContext().get("AddressUtil");
            UserManager userManager       = (UserManager)((HCCoreAppActivity)this.pageManager).getDataContext().get("UserManager");

            // Load the home and work addresses
            addressUtil.loadFavoriteAddresses(userManager.getCurrentUser().getLocalID(), addresses -> {
                // Addresses of any other subtype are ignored. With several home or work entries,
                // the last one in the list wins.
                for (Address address : addresses) {
                    if (address.getSubType().equals(CloudAddress.AddressSubTypeHome)) {
                        this.homeAddress = address;
                    }
                    else if(address.getSubType().equals(CloudAddress.AddressSubTypeWork)){
                        this.workAddress = address;
                    }
                }

            // Title rule: before noon with a work address, the work title; after noon with a home
            // address, the home title; the generic navigation title in every other case, including
            // an empty list.
            if (addresses.size() > 0) {
                int AM_PM_state = Calendar.getInstance().get(Calendar.AM_PM);

                if (AM_PM_state == Calendar.AM && workAddress != null){
                    if (titleView != null) {
                        titleView.setText(R.string.title_navigation_work);
                    }
                }
                else if (AM_PM_state == Calendar.PM && homeAddress != null) {

                    if (titleView != null) {
                        titleView.setText(R.string.title_navigation_home);
                    }
                }
                else {
                    if (titleView != null) {
                        titleView.setText(R.string.title_navigation);
                    }
                }
            }
            else {
                if (titleView != null) {
                    titleView.setText(R.string.title_navigation);
                }
            }
            });
        }
        else if (this.routeKeeper.getCurrentRoute() != null) {

            GuidanceModule guidanceModule =  (GuidanceModule)this.geoNavigator.getModule("GuidanceModule");

            HCUIGuidanceWidgetOtherLayout guidanceMapWidget   = rootView.findViewById(R.id.external_guidance_widget);

            // The guidance widget exists only in the widgets scene, so the null check skips it in
            // other layouts.
            if (guidanceMapWidget != null && guidanceModule != null) {
                guidanceMapWidget.bindGuidanceModule(guidanceModule);
            }

            UICarouselWidgetContainer       carouselWidget    = rootView.findViewById(R.id.mapWidgetContainer1Vertical);
            UICarouselWidgetContainer       carouselWidget2    = rootView.findViewById(R.id.mapWidgetContainer2Vertical);
            UICarouselWidgetContainer       carouselWidget3    = rootView.findViewById(R.id.mapWidgetContainer3Vertical);

            SpeedInfoNavigatorModule speedInfoNavigatorModule = (SpeedInfoNavigatorModule)this.geoNavigator.getModule("SpeedInfoNavigatorModuleKey");

            if (carouselWidget != null) {
                // Each carousel slot gets its index, 1 to 3, and the settings key that stores
                // which widget type it shows.
                carouselWidget.show((HCCoreAppActivity)this.pageManager, this.tripInfoModule, speedInfoNavigatorModule, settings, 1, "SettingsKeyMapWidget1Type");
            }
            if (carouselWidget2 != null) {
                carouselWidget2.show((HCCoreAppActivity)this.pageManager, this.tripInfoModule, speedInfoNavigatorModule, settings, 2, "SettingsKeyMapWidget2Type");
            }
            if (carouselWidget3 != null) {
                carouselWidget3.show((HCCoreAppActivity)this.pageManager, this.tripInfoModule, speedInfoNavigatorModule, settings, 3, "SettingsKeyMapWidget3Type");
            }
        }
        else if ("AppNavigationStateRoute".equals(appState) || this.activeRoute != null) {
            // The route to start is the best of those the navigation screen found.
            if (this.activeRoute == null && !this.routeKeeper.getRoutes().isEmpty()) {
                // The first listed route is adopted only when none is active yet. An empty route
                // list leaves activeRoute null, and nothing is shown.
                this.activeRoute = this.routeKeeper.getRoutes().get(0);
            }
            if (this.activeRoute != null) {
                TextView timeView       = rootView.findViewById(com.facebook.R.id.time);
                TextView distanceView   = rootView.findViewById(R.id.distance);

                if (distanceView != null) {
                    // Distance uses the current distance system, and time uses the auto-length
                    // format with description. These differ from the formats refreshSummary writes
                    // into the same views.
                    distanceView.setText(UIGeo.getValueAndUnitsForDistance(this.activeRoute.getDistance(), UIGeo.getCurrentDistanceSystem()));
                }
                if (timeView != null) {
                    timeView.setText(UIDateTime.formatDuration(this.activeRoute.getTime(), UIDateTime.UIDTFormat_hm_autolenght_with_description));
                }
            }
        }
    }


    private void refreshMusicSection() {
        // A zero delay still defers the update to a later message on the Handler's looper, after
        // the caller has returned.
        new Handler().postDelayed(() -> {
            TextView titleView      = this.rootLayout.findViewById(R.id.music_song_title);
            TextView artistView     = this.rootLayout.findViewById(R.id.music_artist_name);

            if (this.musicKeeper != null && this.musicKeeper.getCurrentProvider() != null) {
                // The playing state picks the pause or play icon; title and artist come from the
                // provider, and the artist view is made visible again.
                if (this.musicKeeper != null && this.musicKeeper.getCurrentProvider() != null) {
                    ImageView rootImg = this.rootLayout.findViewById(R.id.icon_music_player);

                    if (this.musicKeeper.getCurrentProvider().isPlaying()) {
                        rootImg.setImageResource(R.drawable.ic_pause_white);
                    }
                    else {
                        rootImg.setImageResource(R.drawable.icon_music_play);
                    }

                    if( titleView != null){
                        titleView.setText(this.musicKeeper.getCurrentProvider().getSongTitle());
                    }

                    if (artistView != null) {
                        artistView.setVisibility(VISIBLE);
                        artistView.setText(this.musicKeeper.getCurrentProvider().getArtistName());
                    }

                    ImageView albumImageView = this.rootLayout.findViewById(R.id.music_album_img);
                    if (albumImageView != null) {
                        // With no album art URI (null or empty), the provider's bitmap is used
                        // directly. Otherwise Picasso loads the URI, scaled to fit and
                        // centre-cropped.
                        if (this.musicKeeper.getCurrentProvider().getAlbumArtUri() == null || this.musicKeeper.getCurrentProvider().getAlbumArtUri().isEmpty()) {
                            albumImageView.setImageBitmap(this.musicKeeper.getCurrentProvider().getAlbumArt());
                        }
                        else {
                            Picasso.with(this.getContext()).load(Uri.parse(this.musicKeeper.getCurrentProvider().getAlbumArtUri())).fit().centerCrop().into(albumImageView);
                        }
                    }
                }
            }
            else {
                // With no provider, the section falls back to the generic music title and hides
                // the artist line with GONE.
                if( titleView != null){
                    titleView.setText(R.string.title_music);
                }

                if (artistView != null) {
                    artistView.setVisibility(GONE);
                }
            }
        }, 0);
    }

    @Override
    public void update(Observable observable, Object o) {
        this.refreshMusicSection();
    }

    @Override
    public int getStaticImage() {
        return 0;
    }

    @Override
    public int getStaticTitle() {
        return 0;
    }
}
