/*
 * Builds a debug console for the location simulator in a system-alert overlay window and switches
 * between the real, track, manual and live panels that act on one shared HWGeoLocator. The
 * constructor inflates the console, binds its fields, adds it to the WindowManager hidden,
 * subscribes to current-location changes to refresh the coordinate text, and picks the initial
 * panel from the type of the locator's current provider. switchPanel stops the previous panel
 * before starting the next one. show, hide and the close button change only the console's
 * visibility, and the map callbacks are empty.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrovel.cast.android.R;
import com.renrovel.libs.HWGeo.MapCore.UIHWGeoMapContainer;
import com.renrovel.libs.HWGeo.MapCore.MapCameraState;
import com.renrovel.libs.HWGeo.MapCore.MapEngine;
import com.renrovel.libs.HWGeo.MapCore.MapEngineListener;
import com.renrovel.libs.HWGeo.MapCore.MapContainerListener;
import com.renrovel.libs.HWGeo.MapCore.MapOverlay;
import com.renrovel.libs.HWGeo.MapCore.MapPlacemark;

import java.util.Locale;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoManualLocationProvider;
import objc.HWGeoCore.jni.HWGeoTrackLocationProvider;

public class FakeLocatorView extends View implements View.OnClickListener,
                                                     MapEngineListener,
                                                     MapContainerListener
{

    /**
     * Root of the inflated console; it, not this View, is added to the window, and show and hide
     * act on it.
     */
    private View consoleView;
    private Unbinder unbinder;
    private HWGeoLocator locator;
    /**
     * Panel last passed to switchPanel; it is stopped before the next panel starts.
     */
    private FakeLocatorPanel currentPanel;
    private boolean mapEnabled = false;
    private boolean locationObserved = false;

    @BindView(R.id.real_panel_button)
    Button _realPanelButton;

    @BindView(R.id.track_panel_button)
    Button _trackPanelButton;

    @BindView(R.id.manual_panel_button)
    Button _manualPanelButton;

    @BindView(R.id.live_panel_button)
    Button _livePanelButton;

    @BindView(R.id.location_text)
    TextView _locationTextView;

    @BindView(R.id.switch_map)
    Switch _mapSwitch;

    /**
     * Panel containers, each a FakeLocatorPanel with start and stop.
     */
    @BindView(R.id.fake_locator_real_panel_layout)
    FakeLocatorRealPanel _realPanelLayout;

    @BindView(R.id.fake_locator_track_panel_layout)
    FakeLocatorTrackPanel _trackPanelLayout;

    @BindView(R.id.fake_locator_live_panel_layout)
    FakeLocatorLivePanel _livePanelLayout;

    @BindView(R.id.fake_locator_manual_panel_layout)
    FakeLocatorManualPanel _manualPanelLayout;

    @BindView(R.id.fake_locator_close)
    Button _closeButton;

    public FakeLocatorView(Context context, HWGeoLocator locator) {
        super(context);

        this.locator = locator;

        // Full width and content height, system-alert type; not focusable, so key input goes to
        // the windows underneath; fullscreen, notified of touches outside the window; translucent
        // pixel format.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );

        // Pinned to the top of the screen.
        params.gravity= Gravity.TOP;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Inflate fake locator console UI
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager, not a view hierarchy, hosts the
        // console.
        this.consoleView = layoutInflater.inflate(R.layout.fake_locator_console, null);

        // Binds this view's fields against the console tree, since the console is not a child of
        // this view.
        unbinder = ButterKnife.bind(this, consoleView);

        // Added hidden; only show() makes it visible.
        consoleView.setVisibility(View.GONE);

        // Finally we add view to window manager
        wm.addView(consoleView, params);

        _realPanelButton.setOnClickListener(this);
        _trackPanelButton.setOnClickListener(this);
        _manualPanelButton.setOnClickListener(this);
        _livePanelButton.setOnClickListener(this);
        _closeButton.setOnClickListener(this);

        _mapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(_mapSwitch.isChecked()) {
            }
        });

        // Hide all panels
        _manualPanelLayout.setVisibility(View.GONE);
        _livePanelLayout.setVisibility(View.GONE);
        _trackPanelLayout.setVisibility(View.GONE);

        // Setting up observing for current location
        HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, this.locator, () -> {
            // Registered under this view as key, separate from a panel's registration under the
            // panel itself; refreshes the text on every location change, and a direct call below
            // fills it before the first change.
            this.updateLocationText();

            if(locationObserved) {
            }
        });

        // Update location text
        this.updateLocationText();

        // The initial panel follows the installed provider: a track provider selects the track
        // panel, a manual provider selects the manual panel, and anything else, including null,
        // selects the real panel; the live panel is never chosen here.
        HWGeoLocator.HWGeoLocationProvider currentLocationProvider = this.locator.getLocationProvider();

        if(currentLocationProvider instanceof HWGeoTrackLocationProvider) {
            this.switchPanel(_trackPanelLayout, _trackPanelButton);
        } else if(currentLocationProvider instanceof HWGeoManualLocationProvider) {
            this.switchPanel(_manualPanelLayout, _manualPanelButton);
        } else {
            this.switchPanel(_realPanelLayout, _realPanelButton);
        }
    }

    public FakeLocatorTrackPanel getTrackPanelLayout() {
        return _trackPanelLayout;
    }

    public FakeLocatorManualPanel getManualPanelLayout() {
        return _manualPanelLayout;
    }

    @Override
    public void onClick(View v) {
        // Panel buttons switch panels; close only hides the console and leaves the current panel
        // running.
        switch (v.getId()) {
            case R.id.real_panel_button:
                // Update layout that responsible for "Real" location
                this.switchPanel(_realPanelLayout, _realPanelButton);
            break;

            case R.id.track_panel_button:
                // Update layout that responsible for "Track" based location
                this.switchPanel(_trackPanelLayout, _trackPanelButton);
            break;

            case R.id.manual_panel_button:
                // Update layout that responsible for "Manual" based location
                this.switchPanel(_manualPanelLayout, _manualPanelButton);
            break;

            case R.id.live_panel_button:
                // Update layout that responsible for "Live" based location
                this.switchPanel(_livePanelLayout, _livePanelButton);
            break;

            case R.id.fake_locator_close:
                this.consoleView.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Only visibility changes; the window stays added and the current panel keeps running.
     */
    public void show() {
        this.consoleView.setVisibility(View.VISIBLE);
    }

    private void switchPanel(FakeLocatorPanel panel, Button button) {
        // Stopping the previous panel first removes its location observer before the next panel
        // registers its own.
        if(currentPanel != null) {
            currentPanel.stop();
            currentPanel = null;
        }

        // Hide all panels & de-select buttons
        _realPanelLayout.setVisibility(View.GONE);
        _trackPanelLayout.setVisibility(View.GONE);
        _manualPanelLayout.setVisibility(View.GONE);
        _livePanelLayout.setVisibility(View.GONE);

        _realPanelButton.setSelected(false);
        _trackPanelButton.setSelected(false);
        _manualPanelButton.setSelected(false);
        _livePanelButton.setSelected(false);

        // Make new current panel
        currentPanel = panel;
        currentPanel.setVisibility(View.VISIBLE);

        button.setSelected(true);

        if(currentPanel != null) {
            // For the track panel, start installs the track provider on the locator, and the text
            // is refreshed afterwards to reflect it.
            currentPanel.start(this.locator, getContext());
            this.updateLocationText();
        }
    }

    /**
     * Same effect as the close button.
     */
    public void hide() {
        this.consoleView.setVisibility(View.GONE);
    }

    private void updateLocationText() {
        // Skipped when no locator was given; otherwise it reads the current location, uses its
        // bearing as the course and takes the speed in km/h.
        if(this.locator != null) {
            android.location.Location currentLocation = locator.getCurrentLocation();
            double currentCourse = locator.getCurrentLocation().getBearing();
            double currentSpeed = locator.getCurrentSpeedInKmH();

            // Locale.US forces '.' as the decimal separator; %f prints six decimals, so a latitude
            // of 52.5 shows as 52.500000, and the altitude is followed by m.
            String locationString = String.format(
                Locale.US,
                "Lat: %f Lon %f Alt: %fm \nCourse: %f\nSpeed: %f",
                currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                currentLocation.getAltitude(),
                currentCourse,
                currentSpeed
            );

            _locationTextView.setText(locationString);
        }
    }

    /**
     * The map engine and map container callbacks below are all no-ops.
     */
    @Override
    public void onOverlaySelected(MapEngine mapEngine, android.location.Location location, MapOverlay mapOverlay) {

    }

    @Override
    public void onRegionChanged(MapEngine mapEngine, MapCameraState mapCameraState) {

    }

    @Override
    public void onRegionChangeFinished(MapEngine mapEngine, MapCameraState mapCameraState) {

    }

    @Override
    public void onOverlayDeselected(MapEngine mapEngine, MapOverlay mapOverlay) {

    }

    @Override
    public void onOverlayRemoved(MapEngine mapEngine, MapOverlay mapOverlay) {

    }

    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onOverlaySelected(UIHWGeoMapContainer uiHWGeoMapContainer, android.location.Location location, String s) {

    }

    @Override
    public void onRegionChanged(UIHWGeoMapContainer uiHWGeoMapContainer, MapCameraState mapCameraState) {

    }

    @Override
    public void onRegionChangeFinished(UIHWGeoMapContainer uiHWGeoMapContainer, MapCameraState mapCameraState) {

    }

    @Override
    public void onMapUpdated() {

    }

    @Override
    public void onTap(Point point) {

    }

    @Override
    public void onPlacemarkTapped(MapPlacemark mapPlacemark, Point point) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // Unbind throws IllegalStateException when the bindings were already cleared; it is
            // caught and printed so the detach completes.
            unbinder.unbind();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
