/*
 * Hosts a navigation HUD with ETA, street, guidance and speed widgets, a toggleable extra panel
 * for finishing navigation and switching voice, and a loading overlay driven by the map source
 * loader. setDataContext caches the navigator modules, settings and analytics, and onAttached
 * inflates the panel; both must precede attaching to a window. On attach, the stored
 * external-screen widget name and the onExternalScreen flag decide whether this instance shows the
 * HUD or stays static. Local broadcasts coordinate the device instance with the external-screen
 * instance: when the external one is removed, the device one reruns its attach logic. Detaching
 * stops observers, listeners and the receiver and removes the HUD.
 */
package com.renrovel.cast.View.Dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrovio.lejaproject.LejaProjectManager;
import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.ExternalScreen.ExternalScreenManager;
import com.renrovel.cast.BLL.HCMapSourceLoaderService;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.Navigation.HCNavigationExtraPanel;
import com.renrovel.cast.View.UIHUDView;
import com.renrovel.cast.View.UITileLoadingProgressView;
import com.renrovel.cast.android.R;
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.offline.views.UITravelWidgets.UIETAWidget;
import com.renrovel.offline.views.UITravelWidgets.UIGuidanceWidget;
import com.renrovel.offline.views.UITravelWidgets.UISpeedWidget;
import com.renrovel.offline.views.UITravelWidgets.UIStreetWidget;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGo.Offline.jni.FreeRideNavigatorModule;
import objc.HWGo.Offline.jni.GuidanceModule;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWGo.Offline.jni.VoiceModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWSettings.jni.HWSettings;

public class HCDashboardGLView extends HCDashboardWidgetView implements HCMapSourceLoaderService.LoaderListener, HCNavigationExtraPanel.ExtraPanelDelegate {

    /**
     * Inflated in onAttached and added to or removed from this view by HUD clicks; hideExtraPanel
     * and the click toggle dereference it.
     */
    private HCNavigationExtraPanel extraPanel;

    /**
     * Created lazily by setupHud and then reused. It holds hudContainer and, while tiles load,
     * loadingLayout.
     */
    private RelativeLayout overlayLayout;

    /**
     * Non-null only while a HUD is set up; removeHudView resets it to null.
     */
    private RelativeLayout hudContainer;
    private ConstraintLayout loadingLayout;

    private HWGeoLocator locator;
    private HWGeoNavigator navigator;
    private HWSettings settings;
    private SpeedInfoNavigatorModule speedInfoModule;
    private TripInfoGeoNavigationModule tripInfoModule;
    private FreeRideNavigatorModule freeRideModule;
    private GuidanceModule guidanceModule;

    private AnalyticsTracker analytics;
    private HCMapSourceLoaderService mapSourceLoader;

    public HCDashboardGLView(Context context) {
        super(context);
    }

    public HCDashboardGLView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // inflate extra panel
        this.extraPanel = (HCNavigationExtraPanel) LayoutInflater.from(getContext()).inflate(
                R.layout.panel_navigation_extra_menu, null, false);
        // Makes this view receive the panel's button callbacks implemented in the ExtraPanel
        // Delegate region below.
        this.extraPanel.setDelegate(this);
        this.extraPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setDataContext(HWDataContext dataContext) {
        super.setDataContext(dataContext);

        // Cache locator and navigator
        this.locator = ((HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator"));
        this.navigator = ((HWGeoNavigator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoNavigator"));
        this.tripInfoModule = ((TripInfoGeoNavigationModule) this.navigator.getModule("TripInfoGeoNavigationModuleKey"));
        this.guidanceModule = ((GuidanceModule) this.navigator.getModule("GuidanceModule"));
        this.settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        this.freeRideModule = (FreeRideNavigatorModule) this.navigator.getModule("FreeRideNavigatorModule");
        this.speedInfoModule = ((SpeedInfoNavigatorModule) this.navigator.getModule("SpeedInfoNavigatorModuleKey"));
        this.analytics = ((AnalyticsTracker) HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey"));

        // Cache Map Source Loader
        this.mapSourceLoader = HCApplication.instance.mapSourceLoader;
    }

    @Override
    public void setPageManager(ControllerListener pageManager) {
        super.setPageManager(pageManager);
    }

    @Override
    public void setStatic() {
        // Clears the travel widgets and detaches the HUD before the base class switches to the
        // static look.
        removeHudView();
        super.setStatic();

        // update on external screen
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // After a 2 s delay, announces over a local broadcast that this widget is being cast,
            // including the previously cast widget's name and the sender.
            final Intent intent = new Intent("addToCast");
            intent.putExtra("widget", getClass().getSimpleName());

            // The previous name is read before the next statement overwrites the same record, so
            // it still holds the old widget.
            intent.putExtra("prev_widget", HCDashboardGLView.this.settings
                    .getPropertyRecord("SettingsKeyCurrentExternalScreenWidgetName").getStringValue());
            intent.putExtra("from", HCDashboardGLView.class.getSimpleName());
            // Records this class as the current external-screen widget before sending, so a
            // receiver that reads the setting sees the new name.
            HCDashboardGLView.this.settings.getPropertyRecord("SettingsKeyCurrentExternalScreenWidgetName")
                    .setStringValue(HCDashboardGLView.this.getClass().getSimpleName());

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }, 2000);

    }

    @Override
    public void setDimanic() {
        super.setDimanic();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observe changes
        this.mapSourceLoader.addListener(this);

        // Compared with this class's simple name to tell whether this widget is the one currently
        // cast.
        final String activeWidget = this.settings.getPropertyRecord("SettingsKeyCurrentExternalScreenWidgetName")
                .getStringValue();
        ExternalScreenManager extManager =
                (ExternalScreenManager) HCApplication.instance.getDataContext().get(ExternalScreenManager.CONTEXT_KEY);

        // Recomputed on every attach, and false when no ExternalScreenManager is registered.
        isExternalScreenActive = extManager != null && extManager.isActive();

        // Device instance: it listens for removal from the external screen, stays static if it is
        // the cast widget while the external screen is active, and otherwise shows the HUD.
        // External-screen instance: it shows the HUD only if it is the cast widget.
        if (!onExternalScreen) {
            // Unregistering first keeps a single registration, even when this method is rerun by
            // refresh or by the removal receiver.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.removeReceiver);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.removeReceiver,
                    new IntentFilter("gl_removed_from_external_screen"));

            if (activeWidget.equals(this.getClass().getSimpleName()) && isExternalScreenActive) {
                // Calls the base setStatic directly, bypassing this class's override, so no
                // "addToCast" broadcast is sent again.
                super.setStatic();
            } else {
                showNavigationHud();
            }
        } else {
            if (activeWidget.equals(this.getClass().getSimpleName())) {
                showNavigationHud();
            }
        }

        // Runs in every branch and dereferences freeRideModule, so setDataContext must have run.
        refreshWidgets();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Remove observing context
        HWObserverHelper.getInstance().stopNotify(this);
        // The receiver is dropped here and registered again on the next attach of a device
        // instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.removeReceiver);
        this.mapSourceLoader.removeListener(this);

        // Hide HUD view
        final UIHUDView hudView = findViewById(R.id.hud_view);
        // Removing the HUD only when it is found avoids clearing widgets on a view that never
        // built one.
        if (hudView != null) {
            removeHudView();
        }

        // The external-screen instance announces its removal after 2 s. The device instance's
        // receiver then waits a further 3 s before rerunning its attach logic.
        if (onExternalScreen) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                final Intent intent = new Intent("gl_removed_from_external_screen");
                LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
            }, 2000);
        }

        // The base detach runs last, after all listeners and the HUD are gone.
        super.onDetachedFromWindow();
    }

    public void refresh() {
        // This reruns the attach logic; the map loader listener and the receiver are not added
        // twice.
        onAttachedToWindow();
    }

    private void removeHudView() {
        hideTravelWidgets();
        // Acts only while the container is still inside the overlay, so a second call or a call
        // before setupHud does nothing.
        if (this.hudContainer != null && this.hudContainer.getParent() != null &&
                this.hudContainer.getParent().equals(this.overlayLayout)) {
            this.overlayLayout.removeAllViews();
            removeView(this.hudContainer);
            this.hudContainer = null;
        }
    }

    private void showNavigationHud() {
        // Setup HUD
        setupHud();

        // Load sources
        this.mapSourceLoader.loadSourcesIfMoved();
    }

    private void setupHud() {

        // Setup Overlay layout container
        if (this.overlayLayout == null) {
            this.overlayLayout = new RelativeLayout(getContext());
            this.overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Adds the overlay only once across repeated setupHud calls, because adding a view that
        // already has a parent throws.
        if (this.overlayLayout.getParent() != this) {
            addView(this.overlayLayout);
        }

        // Setup Drawing
        this.hudContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.controller_hcdashboard_hud,
                null);

        // Each setupHud call inflates and adds a fresh HUD container.
        this.overlayLayout.addView(this.hudContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        final UIHUDView hudView = ((UIHUDView) findViewById(R.id.hud_view));

        // The HUD is wired only when both the navigator and the locator were cached by
        // setDataContext.
        if (hudView != null && this.navigator != null && this.locator != null) {
            hudView.setNavigator(this.navigator, this.locator);
            hudView.startObserving();

            // on external screen and connected set, FrameCaptureListener
            if (onExternalScreen && LejaProjectManager.getInstance().isConnected()) {
                // On the external screen with a live projection connection, each frame captured
                // from the HUD is copied into this image view and the widget is invalidated.
                // Otherwise the image view is hidden and capture is turned off.
                final ImageView fakeImageView = (ImageView) findViewById(R.id.hud_view_fake);
                fakeImageView.setVisibility(View.VISIBLE);
                hudView.setFrameCaptureListener((Bitmap bmp) -> {
                    if (fakeImageView != null && bmp != null) {
                        fakeImageView.setImageBitmap(bmp);
                        invalidate();
                    }
                });
            } else {
                final ImageView fakeImageView = (ImageView) findViewById(R.id.hud_view_fake);
                fakeImageView.setVisibility(View.GONE);
                hudView.setFrameCaptureListener(null);
            }

        }


        UISpeedWidget speedWidget = (UISpeedWidget)findViewById(R.id.external_speed_widget);
        // The speed module is fetched again from the navigator. The widget's old data is cleared
        // before the module is bound.
        this.speedInfoModule = ((SpeedInfoNavigatorModule) navigator.getModule("SpeedInfoNavigatorModuleKey"));
        speedWidget.clearData();
        speedWidget.setModule(this.speedInfoModule);

        // Observe updates in track to report them
        HWObserverHelper.getInstance().startNotify(HCDashboardGLView.this, FreeRideNavigatorModule.ObservingKeyDetalisedLocations,
                this.freeRideModule, () -> {
                    // Any change to the detailed locations re-evaluates whether travel widgets are
                    // shown. stopNotify(this) in onDetachedFromWindow ends this observation.
                    refreshWidgets();
                });

        refreshWidgets();
    }

    private void refreshWidgets() {
        // Travel widgets appear only when the detailed track holds at least one location. For
        // example, a null or empty track hides them.
        final HWGeoTrack detailedTrack = this.freeRideModule.getDetailedTrack();
        if (detailedTrack != null && detailedTrack.getLocations().size() > 0) {

            if (detailedTrack.getLocations().size() > 0) {
                showTravelWidgets();
                // The HUD becomes clickable for the extra panel only once a track exists.
                enableHudClickToggle();
            } else {
                hideTravelWidgets();
                hideExtraPanel();
            }
        } else { hideTravelWidgets(); }
    }

    private void showTravelWidgets() {
        UIETAWidget etaWidget = (UIETAWidget)findViewById(R.id.external_ETA_widget);
        UIStreetWidget streetWidget = (UIStreetWidget)findViewById(R.id.external_street_widget);
        UIGuidanceWidget guidanceWidget = (UIGuidanceWidget)findViewById(R.id.external_guidance_widget);

        // Modules are bound before the widgets are made visible, so the widgets display data from
        // their module as soon as they appear.
        if (etaWidget != null) etaWidget.setModule(tripInfoModule);
        if (streetWidget != null) streetWidget.setModule(this.freeRideModule);
        if (guidanceWidget != null) guidanceWidget.setModule(this.guidanceModule);

        if (etaWidget != null) etaWidget.setVisibility(VISIBLE);
        if (streetWidget != null) streetWidget.setVisibility(VISIBLE);
        if (guidanceWidget != null) guidanceWidget.setVisibility(VISIBLE);
    }

    private void hideTravelWidgets() {
        UIETAWidget etaWidget = (UIETAWidget)findViewById(R.id.external_ETA_widget);
        UIStreetWidget streetWidget = (UIStreetWidget)findViewById(R.id.external_street_widget);
        UIGuidanceWidget guidanceWidget = (UIGuidanceWidget)findViewById(R.id.external_guidance_widget);

        // Data is cleared before hiding, so stale values are not shown when the widgets reappear.
        if (etaWidget != null) etaWidget.clearData();
        if (streetWidget != null) streetWidget.clearData();
        if (guidanceWidget != null) guidanceWidget.clearData();

        if (etaWidget != null) etaWidget.setVisibility(GONE);
        if (streetWidget != null) streetWidget.setVisibility(GONE);
        if (guidanceWidget != null) guidanceWidget.setVisibility(GONE);
    }

    private void enableHudClickToggle() {
        final UIHUDView hudView = ((UIHUDView) findViewById(R.id.hud_view));

        if (hudView != null && this.navigator != null && this.locator != null) {
            hudView.setOnClickListener(view -> {
                // A panel with no parent is added; otherwise it is removed. Each tap therefore
                // opens or closes it.
                if (this.extraPanel.getParent() == null) {
                    addView(this.extraPanel);
                } else {
                    removeView(this.extraPanel);
                }
            });
        }

    }

    private void hideExtraPanel() {
        if (this.extraPanel.getParent() != null) {
            removeView(this.extraPanel);
        }
    }

    private void disableHudClick() {
        final UIHUDView hudView = ((UIHUDView) findViewById(R.id.hud_view));
        // Assumes the HUD view exists; without it this call throws.
        hudView.setOnClickListener(null);
    }

    @Override
    public int getStaticImage() {
        return R.drawable.navigation_view_static;
    }

    @Override
    public int getStaticTitle() {
        return R.string.dashboard_static_navigation_view_title;
    }

    //region ExtraPanel Delegate
    @Override
    public void onTransitePointClicked() {

    }

    @Override
    public void onFinishTransiteClicked() {
        // Stop navigation
        if (this.navigator != null) {
            // Cancels and stops navigation on the track, then stops and restarts plain navigation,
            // leaving the navigator running without a track.
            this.navigator.cancelNavigationOnTrack();
            this.navigator.stopNavigationOnTrack();
            this.navigator.stopNavigation();
            this.navigator.startNavigation();
        }

        // Traveled distance is reported in meters and converted to kilometers, for example 12500 m
        // becomes 12.5.
        final double distance = HWGeo.metersToKilometers(((TripInfoGeoNavigationModule) this.navigator
                .getModule("TripInfoGeoNavigationModuleKey")).getTraveledDistance());

        // Track user react
        this.analytics.trackNavigationFinishedAutomatically(false, distance);

        // Hide the menu
        hideExtraPanel();
        // Removing the click listener keeps the panel closed until refreshWidgets enables the
        // toggle again.
        disableHudClick();

        // Send Notify to stop navigation
        Intent intent = new Intent("stop_navigation_from_gl");
        // Tells other local receivers that navigation was stopped from this widget.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onClosePanelClicked() {
        hideExtraPanel();
    }

    @Override
    public void onVoiceAssistClicked() {
        // Flips the current state and saves it to settings. For example, an enabled module becomes
        // disabled and the setting becomes false. With no voice module, only the panel state is
        // refreshed.
        final VoiceModule voiceModule = (VoiceModule) this.navigator.getModule("VoiceModule");

        if (voiceModule != null) {
            final boolean shouldEnable = !voiceModule.isEnabled();
            voiceModule.setEnabled(shouldEnable);
            this.settings.getPropertyRecord("SettingsKeyVoiceNavigatorEnable").setBooleanValue(shouldEnable);
        }

        this.extraPanel.refreshState();
    }

    @Override
    public boolean isVoiceAssistEnabled() {
        // Assumes the voice module is present, unlike onVoiceAssistClicked.
        return ((VoiceModule) this.navigator.getModule("VoiceModule")).isEnabled();
    }

    @Override
    public boolean hasTransitePoints() {
        // This widget never reports transit points.
        return false;
    }
    //endregion

    //region MapLoader Delegate

    @Override
    public void onProgress(float progress) {
        // View changes are posted to the main looper so they run on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The loading screen is inflated once and reused across progress calls.
            if (this.loadingLayout == null) {
                this.loadingLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(
                        R.layout.controller_hcdashboard_loading_screen_hud, null);
            }
            // The loading screen is added only if it is not already in the overlay and the loader
            // has not finished.
            if (this.loadingLayout.getParent() != this.overlayLayout && this.mapSourceLoader.isLoaded() == false) {
                this.overlayLayout.addView(this.loadingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                        .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            final UITileLoadingProgressView progressView = (UITileLoadingProgressView) this.loadingLayout.findViewById(R.id.v_progress_bar);
            if (progressView != null) {
                progressView.setProgress(progress);
            }
        });
    }

    @Override
    public void onError(HWError error) {
        // Removes the loading screen only when it is currently inside the overlay, then asks the
        // HUD to reload.
        if (this.loadingLayout != null && this.overlayLayout != null && this.loadingLayout.getParent() == this.overlayLayout) {
            this.overlayLayout.removeView(this.loadingLayout);
        }

        // Request to reload manually
        final UIHUDView hudView = ((UIHUDView) findViewById(R.id.hud_view));
        if (hudView != null) {
            hudView.requestReload();
        }
    }

    //endregion

    public boolean onExternalScreen;

    /**
     * Set on each attach from the ExternalScreenManager and used only in onAttachedToWindow.
     */
    public boolean isExternalScreenActive;

    /**
     * Lets the device instance take the HUD back: on a removal broadcast it reruns its attach
     * logic after 3 s.
     */
    private BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("gl_removed_from_external_screen")) {
                if (!onExternalScreen) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Skips the rerun if the view was detached during the delay.
                        if (ViewCompat.isAttachedToWindow(HCDashboardGLView.this)) {
                            onAttachedToWindow();
                        }
                    }, 3 * 1000);
                }
            }
        }
    };
}
