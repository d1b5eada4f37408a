/*
 * Drives track playback for a location simulator. start installs the HWGeoTrackLocationProvider
 * singleton on the given locator, restores the speed- and course-emulation flags from the
 * "DebugPreferences" store, and subscribes to current-location changes so the counter label and
 * seek bar follow the playback position. Buttons, switches, the seek bar and a numeric-input
 * dialog all write into that provider, and the switches also persist their state under the same
 * keys that start reads. Views are inflated and bound in every constructor, but the provider field
 * the controls use is only assigned in start, so start must run before the controls can reach the
 * provider. stop removes the observer that start registered.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrovel.cast.android.R;
import com.renrovel.offline.dialogs.DialogFactory;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoTrackLocationProvider;

/**
 * "Track" fake locator panel
 */
public class FakeLocatorTrackPanel extends FakeLocatorPanel implements View.OnClickListener {

    /**
     * ButterKnife handle, set in setUpViews and onAttachedToWindow and released and nulled in
     * onDetachedFromWindow; null means the bound view fields are currently cleared.
     */
    private Unbinder unbinder;
    /**
     * Provider singleton cached by start; every listener and setEmulationSpeed dereference this
     * field, so they depend on start having run first.
     */
    private HWGeoTrackLocationProvider locationProvider;

    /**
     * Transport buttons; after any transport click, only the clicked one is left selected, via
     * clearTransportSelection.
     */
    @BindView(R.id.track_panel_play_button)
    Button _trackPanelPlayButton;
    @BindView(R.id.track_panel_rewind_button)
    Button _trackPanelRewindButton;
    @BindView(R.id.track_panel_step_button)
    Button _trackPanelStepButton;
    @BindView(R.id.track_panel_pause_button)
    Button _trackPanelPauseButton;
    @BindView(R.id.track_panel_stop_button)
    Button _trackPanelStopButton;

    /**
     * Persisted toggles: the speed switch mirrors the key isSpeedEmulation, and the course switch
     * mirrors the key isSpeedCourse.
     */
    @BindView(R.id.track_panel_speed_switch)
    Switch _trackPanelSpeedEmulationSwitch;
    @BindView(R.id.track_panel_course_switch)
    Switch _trackPanelCourseEmulationSwitch;

    /**
     * Fixed-speed presets passed to setEmulationSpeed; they are disabled and dimmed while the
     * speed-emulation switch is on.
     */
    @BindView(R.id.track_panel_speed_0_button)
    Button _trackPanelSpeed0Emulation;
    @BindView(R.id.track_panel_speed_40_button)
    Button _trackPanelSpeed40Emulation;
    @BindView(R.id.track_panel_speed_80_button)
    Button _trackPanelSpeed80Emulation;
    @BindView(R.id.track_panel_speed_100_button)
    Button _trackPanelSpeed100Emulation;
    @BindView(R.id.track_panel_speed_120_button)
    Button _trackPanelSpeed120Emulation;
    @BindView(R.id.track_panel_speed_off_button)
    Button _trackPanelSpeedOffEmulation;


    @BindView(R.id.track_panel_select_button)
    Button _trackPanelSelectButton;

    /**
     * Shows the current index over the count, for example 3/10.
     */
    @BindView(R.id.locations_info_label)
    TextView _locationsInfoLabel;

    /**
     * Its max is the track location count and its progress is the current index; releasing the
     * thumb seeks the provider.
     */
    @BindView(R.id.track_panel_seekbar)
    SeekBar _progressBar;

    /**
     * Each of the three view constructors inflates and binds the layout immediately, so the bound
     * fields are non-null once construction returns.
     */
    public FakeLocatorTrackPanel(Context context) {
        super(context);

        this.setUpViews();
    }

    public FakeLocatorTrackPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setUpViews();
    }

    public FakeLocatorTrackPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setUpViews();
    }

    @Override
    public void start(HWGeoLocator locator, Context context) {
        // Must be assigned before the setChecked calls below, because those can fire the switch
        // listeners, which use this field.
        locationProvider = HWGeoTrackLocationProvider.getInstance();

        // Set-up location provider
        locator.setLocationProvider(locationProvider);

        // Both flags default to false when the keys have never been written.
        SharedPreferences sharedPref = getContext().getSharedPreferences("DebugPreferences", Context.MODE_PRIVATE);
        boolean isSpeedEmulation = sharedPref.getBoolean("isSpeedEmulation", false);
        boolean isSpeedCourse = sharedPref.getBoolean("isSpeedCourse", false);

        locationProvider.setEnableOverrideCourse(isSpeedCourse);
        locationProvider.setEnableEmulationSpeed(isSpeedEmulation);

        // CompoundButton calls its change listener only when the state actually changes, so
        // restoring true here also writes the value back and disables the preset buttons;
        // restoring false on a switch that is already off does nothing more.
        _trackPanelSpeedEmulationSwitch.setChecked(isSpeedEmulation);
        _trackPanelCourseEmulationSwitch.setChecked(isSpeedCourse);

        // The registration is keyed by this panel, which is the key stop passes to stopNotify;
        // each location change refreshes the progress display.
        HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, locator, () -> {
            this.updateProgress();
        });

        // Initial refresh, so the label and the bar are correct before the first notification
        // arrives.
        this.updateProgress();
    }

    @Override
    public void stop() {
        HWObserverHelper observerHelper = HWObserverHelper.getInstance();
        // Removes only the observer registered in start; the provider stays installed and the
        // preference-backed flags are left as they are.
        observerHelper.stopNotify(this);
    }

    /**
     * Reads the index and the count from the provider; for example, index 3 of 10 gives the label
     * "3/10", bar max 10 and progress 3.
     */
    private void updateProgress() {
        HWGeoTrackLocationProvider locationProvider = HWGeoTrackLocationProvider.getInstance();
        int currentIndex = locationProvider.getActiveTrackLocationsCurrentIndex();

        _locationsInfoLabel.setText(currentIndex + "/" + locationProvider.getActiveTrackLocationsCount());

        int count = this.locationProvider.getActiveTrackLocationsCount();
        int progress = this.locationProvider.getActiveTrackLocationsCurrentIndex();

        // Max is set before progress because SeekBar clamps progress to max, so a new index above
        // the old max is not cut short.
        _progressBar.setMax(count);
        _progressBar.setProgress(progress);
    }

    private void setUpViews() {
        // Inflate view and bind UI
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());

        // attachToRoot is true, so the layout's children are added to this panel and the returned
        // root is the panel itself, which ButterKnife binds against.
        View rootView = layoutInflater.inflate(R.layout.fake_locator_track_panel, this, true);
        unbinder = ButterKnife.bind(this, rootView);

        // One editor is shared by both switch listeners; each change calls apply, which commits
        // asynchronously.
        SharedPreferences sharedPref = getContext().getSharedPreferences("DebugPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Turning speed emulation on disables the fixed-speed buttons and dims them to half alpha;
        // turning it off re-enables them at full alpha.
        _trackPanelSpeedEmulationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            locationProvider.setEnableEmulationSpeed(isChecked);

            editor.putBoolean("isSpeedEmulation", isChecked);
            editor.apply();

            if(isChecked == true) {
                _trackPanelSpeed0Emulation.setEnabled(false);
                _trackPanelSpeed40Emulation.setEnabled(false);
                _trackPanelSpeed80Emulation.setEnabled(false);
                _trackPanelSpeed100Emulation.setEnabled(false);
                _trackPanelSpeed120Emulation.setEnabled(false);
                _trackPanelSpeedOffEmulation.setEnabled(false);

                _trackPanelSpeed0Emulation.setAlpha(0.5f);
                _trackPanelSpeed40Emulation.setAlpha(0.5f);
                _trackPanelSpeed80Emulation.setAlpha(0.5f);
                _trackPanelSpeed100Emulation.setAlpha(0.5f);
                _trackPanelSpeed120Emulation.setAlpha(0.5f);
                _trackPanelSpeedOffEmulation.setAlpha(0.5f);
            }
            else {
                _trackPanelSpeed0Emulation.setEnabled(true);
                _trackPanelSpeed40Emulation.setEnabled(true);
                _trackPanelSpeed80Emulation.setEnabled(true);
                _trackPanelSpeed100Emulation.setEnabled(true);
                _trackPanelSpeed120Emulation.setEnabled(true);
                _trackPanelSpeedOffEmulation.setEnabled(true);

                _trackPanelSpeed0Emulation.setAlpha(1.0f);
                _trackPanelSpeed40Emulation.setAlpha(1.0f);
                _trackPanelSpeed80Emulation.setAlpha(1.0f);
                _trackPanelSpeed100Emulation.setAlpha(1.0f);
                _trackPanelSpeed120Emulation.setAlpha(1.0f);
                _trackPanelSpeedOffEmulation.setAlpha(1.0f);
            }
        });

        // Stored under isSpeedCourse, the key that start reads back for setEnableOverrideCourse.
        _trackPanelCourseEmulationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            locationProvider.setEnableOverrideCourse(isChecked);

            editor.putBoolean("isSpeedCourse", isChecked);
            editor.apply();
        });

        // Only the release of the thumb seeks, so a drag sends one index rather than one per
        // intermediate progress value.
        _progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The seek-bar value is used directly as the provider's location index, matching
                // updateProgress, which sets max to the count.
                locationProvider.setCurrentLocationIndex(progress);
            }
        });

        // All buttons route to onClick, which dispatches on the view id.
        _trackPanelPlayButton.setOnClickListener(this);
        _trackPanelRewindButton.setOnClickListener(this);
        _trackPanelStepButton.setOnClickListener(this);
        _trackPanelPauseButton.setOnClickListener(this);
        _trackPanelStopButton.setOnClickListener(this);

        _trackPanelSpeed0Emulation.setOnClickListener(this);
        _trackPanelSpeed40Emulation.setOnClickListener(this);
        _trackPanelSpeed80Emulation.setOnClickListener(this);
        _trackPanelSpeed100Emulation.setOnClickListener(this);
        _trackPanelSpeed120Emulation.setOnClickListener(this);
        _trackPanelSpeedOffEmulation.setOnClickListener(this);

        _trackPanelSelectButton.setOnClickListener(this);
    }

    /**
     * Applies the speed, then writes back the index it just read, so the position stays the same
     * but the provider gets a setCurrentLocationIndex call after the speed change.
     */
    private void setEmulationSpeed(double speed) {
        this.locationProvider.setEmulationSpeed(speed);

        int currentIndex = this.locationProvider.getActiveTrackLocationsCurrentIndex();
        this.locationProvider.setCurrentLocationIndex(currentIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.track_panel_play_button:
                // Clearing all five before selecting one gives radio-style highlighting among the
                // transport buttons.
                this.clearTransportSelection();
                this._trackPanelPlayButton.setSelected(true);

                this.locationProvider.startEmulation();
            break;

            case R.id.track_panel_rewind_button:
                this.clearTransportSelection();
                this._trackPanelRewindButton.setSelected(true);

                // The rewind button starts emulation through start2xEmulation.
                this.locationProvider.start2xEmulation();
            break;

            case R.id.track_panel_step_button:
                this.clearTransportSelection();
                this._trackPanelStepButton.setSelected(true);

                this.locationProvider.nextEmulation();
            break;

            case R.id.track_panel_pause_button:
                this.clearTransportSelection();
                this._trackPanelPauseButton.setSelected(true);

                this.locationProvider.pauseEmulation();
            break;

            case R.id.track_panel_stop_button:
                this.clearTransportSelection();
                this._trackPanelStopButton.setSelected(true);

                this.locationProvider.stopEmulation();
            break;

            case R.id.track_panel_speed_0_button:
                // The speed presets use the same radio-style highlighting; each passes the number
                // shown in its id as the speed.
                this.clearSpeedSelection();
                this._trackPanelSpeed0Emulation.setSelected(true);

                this.setEmulationSpeed(0.0);
            break;

            case R.id.track_panel_speed_40_button:
                this.clearSpeedSelection();
                this._trackPanelSpeed40Emulation.setSelected(true);

                this.setEmulationSpeed(40.0);
            break;

            case R.id.track_panel_speed_80_button:
                this.clearSpeedSelection();
                this._trackPanelSpeed80Emulation.setSelected(true);

                this.setEmulationSpeed(80.0);
            break;

            case R.id.track_panel_speed_100_button:
                this.clearSpeedSelection();
                this._trackPanelSpeed100Emulation.setSelected(true);

                this.setEmulationSpeed(100.0);
            break;

            case R.id.track_panel_speed_120_button:
                this.clearSpeedSelection();
                this._trackPanelSpeed120Emulation.setSelected(true);

                this.setEmulationSpeed(120.0);
            break;

            case R.id.track_panel_speed_off_button:
                this.clearSpeedSelection();
                this._trackPanelSpeedOffEmulation.setSelected(true);

                // The off button passes -1.0 rather than a preset value.
                this.setEmulationSpeed(-1.0);
            break;

            case R.id.track_panel_select_button:
                // Asking user to enter index of coordinates and immediately go
                DialogFactory.TextInputCallback callback = (dialog, which, input) -> {
                    // Setting up current index; an entry that is not an int leaves it unchanged
                    try {
                        // The dialog is prefilled with the current index. Entering 12 seeks to
                        // index 12; an empty field or a number too large for int makes parseInt
                        // throw, and the index stays unchanged.
                        locationProvider.setCurrentLocationIndex(Integer.parseInt(input.getText().toString()));
                    } catch (NumberFormatException e) {
                        /* no update */
                    }
                };

                // TYPE_CLASS_NUMBER limits the keyboard to digits, but it can still submit an
                // empty field, which is why the callback catches the parse failure.
                DialogFactory.createInputDialog(
                        getContext(),
                        "Select coordinate index",
                        String.valueOf(locationProvider.getActiveTrackLocationsCurrentIndex()),
                        InputType.TYPE_CLASS_NUMBER,
                        callback
                ).show();
            break;
        }
    }

    private void clearTransportSelection() {
        this._trackPanelPlayButton.setSelected(false);
        this._trackPanelRewindButton.setSelected(false);
        this._trackPanelStepButton.setSelected(false);
        this._trackPanelPauseButton.setSelected(false);
        this._trackPanelStopButton.setSelected(false);
    }

    private void clearSpeedSelection() {
        this._trackPanelSpeed0Emulation.setSelected(false);
        this._trackPanelSpeed40Emulation.setSelected(false);
        this._trackPanelSpeed80Emulation.setSelected(false);
        this._trackPanelSpeed100Emulation.setSelected(false);
        this._trackPanelSpeed120Emulation.setSelected(false);
        this._trackPanelSpeedOffEmulation.setSelected(false);
    }

    /**
     * Binds the views again when reattached after a detach released them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinds only after onDetachedFromWindow has nulled the handle, so the first attach after
        // construction keeps the binding made in setUpViews.
        if (unbinder == null) {
            // Binds against this panel itself, whose children are the inflated layout.
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // Unbinding a binding that is already cleared throws IllegalStateException; it is
            // caught and printed so the detach still completes.
            unbinder.unbind();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Null signals to onAttachedToWindow that the fields must be bound again.
        unbinder = null;
    }
}
