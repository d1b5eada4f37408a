/*
 * Drives a simulated position by hand. start creates a new HWGeoManualLocationProvider and
 * installs it on the given locator, and the buttons then act on that provider. Three playback
 * buttons start, step or pause emulation; eight direction buttons set a course in degrees; two
 * buttons open input dialogs to set latitude or longitude. Playback and direction are separate
 * groups, each with at most one button selected. Clicks dereference locationProvider, and the
 * dialogs also use locator, so they need start to have run. Bindings are released on detach and
 * redone on the next attach.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrovel.cast.android.R;
import com.renrovel.offline.dialogs.DialogFactory;

import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoManualLocationProvider;

public class FakeLocatorManualPanel extends FakeLocatorPanel implements View.OnClickListener {
    @BindView(R.id.manual_panel_play_button) Button _manualPanelPlayButton;
    @BindView(R.id.manual_panel_step_button) Button _manualPanelStepButton;
    @BindView(R.id.manual_panel_pause_button) Button _manualPanelPauseButton;
    @BindView(R.id.manual_panel_up_button) Button _manualPanelCourseUpButton;
    @BindView(R.id.manual_panel_up_left_button) Button _manualPanelCourseUpLeftButton;
    @BindView(R.id.manual_panel_up_right_button) Button _manualPanelCourseUpRightButton;
    @BindView(R.id.manual_panel_left_button) Button _manualPanelCourseLeftButton;
    @BindView(R.id.manual_panel_right_button) Button _manualPanelCourseRightButton;
    @BindView(R.id.manual_panel_down_button) Button _manualPanelCourseDownButton;
    @BindView(R.id.manual_panel_down_left_button) Button _manualPanelCourseDownLeftButton;
    @BindView(R.id.manual_panel_down_right_button) Button _manualPanelCourseDownRightButton;
    @BindView(R.id.manual_panel_set_lat_button) Button _manualPanelSetLatButton;
    @BindView(R.id.manual_panel_set_lon_button) Button _manualPanelSetLonButton;

    /**
     * Holds the ButterKnife binding; it is null between a detach and the next attach.
     */
    private Unbinder unbinder;
    /**
     * Created in start and nulled in stop. Every click case and dialog callback calls into it.
     */
    private HWGeoManualLocationProvider locationProvider;
    /**
     * Kept only to read the current location that prefills the latitude and longitude dialogs.
     */
    private HWGeoLocator locator;

    public FakeLocatorManualPanel(Context context) {
        super(context);
        setupViews();
    }

    public FakeLocatorManualPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public FakeLocatorManualPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @Override
    public void start(HWGeoLocator locator, Context context) {
        // Each start replaces any provider from an earlier start with a new instance.
        this.locationProvider = new HWGeoManualLocationProvider();
        this.locator = locator;
        locator.setLocationProvider(locationProvider);
    }

    @Override
    public void stop() {
        // Only drops this panel's references. The locator keeps the provider installed by start
        // until something else calls setLocationProvider on it.
        this.locationProvider = null;
        this.locator = null;
    }


    private void setupViews() {
        //Bind Views
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this panel with attachToRoot true, so the returned view is the panel and
        // the buttons are its children.
        View view = inflater.inflate(R.layout.fake_locator_manual_panel, this, true);
        this.unbinder = ButterKnife.bind(this, view);

        //Setup All Listeners
        _manualPanelPlayButton.setOnClickListener(this);
        // The fields are null until the bind above, so all thirteen listeners must be set after
        // it.
        _manualPanelStepButton.setOnClickListener(this);
        _manualPanelPauseButton.setOnClickListener(this);
        _manualPanelCourseUpButton.setOnClickListener(this);
        _manualPanelCourseUpLeftButton.setOnClickListener(this);
        _manualPanelCourseUpRightButton.setOnClickListener(this);
        _manualPanelCourseLeftButton.setOnClickListener(this);
        _manualPanelCourseRightButton.setOnClickListener(this);
        _manualPanelCourseDownButton.setOnClickListener(this);
        _manualPanelCourseDownLeftButton.setOnClickListener(this);
        _manualPanelCourseDownRightButton.setOnClickListener(this);
        _manualPanelSetLatButton.setOnClickListener(this);
        _manualPanelSetLonButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id. The playback cases reset only the playback group and
        // the course cases reset only the course group, so one selection of each kind can be shown
        // at once.
        switch(v.getId())
        {
            case R.id.manual_panel_set_lat_button: {
                // A latitude that is not a number leaves the latitude unchanged.
                DialogFactory.TextInputCallback callback = (dialog, which, input) -> {
                    try {
                        // parseDouble trims surrounding whitespace and accepts forms such as "1e2"
                        // (100), "NaN" and "Infinity". Any accepted value goes to the provider as
                        // is; an empty or non-numeric text throws and is swallowed.
                        locationProvider.setLatitude(Double.parseDouble(input.getText().toString()));
                    } catch (NumberFormatException e) {
                        /* no update */
                    }
                };
                // The dialog is prefilled with the locator's current latitude as text, for example
                // 48.85 becomes "48.85". The callback runs later, when the dialog delivers input,
                // and reads locationProvider at that moment rather than at the time of the click.
                DialogFactory.createInputDialog(getContext(), "Set Latitude", String.valueOf(locator.getCurrentLocation().getLatitude()), 3, callback).show();
                break;
            }
            case R.id.manual_panel_set_lon_button: {
                DialogFactory.TextInputCallback callback =(dialog, which, input) -> {
                    try {
                        // Same parsing and swallowing rules as the latitude case, applied to
                        // longitude.
                        locationProvider.setLongitude(Double.parseDouble(input.getText().toString()));
                    } catch (NumberFormatException e) {
                        /* no update */
                    }
                };
                // Prefilled from the locator's current longitude; the provider is read only when
                // the callback runs.
                DialogFactory.createInputDialog(getContext(), "Set Longitude", String.valueOf(locator.getCurrentLocation().getLongitude()), 3, callback).show();
                break;
            }
            case R.id.manual_panel_play_button: {
                resetPlayButtons();
                _manualPanelPlayButton.setSelected(true);
                // Playback buttons change the emulation state only; the course the direction
                // buttons set is left as it is.
                locationProvider.startEmulation();
                break;
            }
            case R.id.manual_panel_step_button: {
                resetPlayButtons();
                _manualPanelStepButton.setSelected(true);
                locationProvider.nextEmulation();
                break;
            }
            case R.id.manual_panel_pause_button: {
                resetPlayButtons();
                _manualPanelPauseButton.setSelected(true);
                locationProvider.pauseEmulation();
                break;
            }
            case R.id.manual_panel_up_button: {
                resetCourseButtons();
                _manualPanelCourseUpButton.setSelected(true);
                // The eight direction buttons map to multiples of 45 degrees, going clockwise from
                // up at 0: right is 90, down is 180, left is 270, and the diagonals fall in
                // between, such as up-left at 315.
                locationProvider.setActiveCourse(0.0);
                break;
            }
            case R.id.manual_panel_up_left_button: {
                resetCourseButtons();
                _manualPanelCourseUpLeftButton.setSelected(true);
                locationProvider.setActiveCourse(315.0);
                break;
            }
            case R.id.manual_panel_up_right_button: {
                resetCourseButtons();
                _manualPanelCourseUpRightButton.setSelected(true);
                locationProvider.setActiveCourse(45.0);
                break;
            }
            case R.id.manual_panel_left_button: {
                resetCourseButtons();
                _manualPanelCourseLeftButton.setSelected(true);
                locationProvider.setActiveCourse(270.0);
                break;
            }
            case R.id.manual_panel_right_button: {
                resetCourseButtons();
                _manualPanelCourseRightButton.setSelected(true);
                locationProvider.setActiveCourse(90.0);
                break;
            }
            case R.id.manual_panel_down_button: {
                resetCourseButtons();
                _manualPanelCourseDownButton.setSelected(true);
                locationProvider.setActiveCourse(180.0);
                break;
            }
            case R.id.manual_panel_down_left_button: {
                resetCourseButtons();
                _manualPanelCourseDownLeftButton.setSelected(true);
                locationProvider.setActiveCourse(225.0);
                break;
            }
            case R.id.manual_panel_down_right_button: {
                resetCourseButtons();
                _manualPanelCourseDownRightButton.setSelected(true);
                locationProvider.setActiveCourse(135.0);
                break;
            }
        }
    }

    /**
     * Covers only the three playback buttons; the course selection is kept.
     */
    private void resetPlayButtons() {
        _manualPanelPlayButton.setSelected(false);
        _manualPanelStepButton.setSelected(false);
        _manualPanelPauseButton.setSelected(false);
    }

    /**
     * Covers all eight direction buttons; the playback selection is kept.
     */
    private void resetCourseButtons() {
        _manualPanelCourseUpButton.setSelected(false);
        _manualPanelCourseUpLeftButton.setSelected(false);
        _manualPanelCourseUpRightButton.setSelected(false);
        _manualPanelCourseLeftButton.setSelected(false);
        _manualPanelCourseRightButton.setSelected(false);
        _manualPanelCourseDownButton.setSelected(false);
        _manualPanelCourseDownLeftButton.setSelected(false);
        _manualPanelCourseDownRightButton.setSelected(false);
    }

    /**
     * Binds the views again when reattached after a detach released them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Non-null on the first attach because setupViews has bound the views already; null only
        // after onDetachedFromWindow. Click listeners stay on the child views, so only the fields
        // are restored.
        if (this.unbinder == null) {
            this.unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Nulls the thirteen bound fields. An IllegalStateException from a binding that was
            // already cleared is printed and ignored.
            this.unbinder.unbind();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Reset so that onAttachedToWindow binds again on the next attach.
        this.unbinder = null;
    }
}
