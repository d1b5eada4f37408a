/*
 * A playback control panel that inflates a text view and seven buttons, binds them with
 * ButterKnife, and keeps one of six playback buttons shown as selected. start registers this panel
 * with HWObserverHelper on the locator's current-location key, so onLocationChanged runs on each
 * change and once right away; stop removes that registration. A click on play, rewind, step, pause
 * or stop clears the group and selects the clicked button. The play button is a
 * FakeLocatorLiveSpeedBtn, whose own setSelected cycles a speed label. Bindings are released on
 * detach and redone on the next attach.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrovel.cast.android.R;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;

public class FakeLocatorLivePanel extends FakeLocatorPanel implements View.OnClickListener {
    @BindView(R.id.live_panel_text) TextView _livePanelText;
    @BindView(R.id.live_panel_auto_button) Button _livePanelAutoButton;
    @BindView(R.id.live_panel_play_button) FakeLocatorLiveSpeedBtn _livePanelPlayButton;
    @BindView(R.id.live_panel_rewind_button) Button _livePanelRewindButton;
    @BindView(R.id.live_panel_step_button) Button _livePanelStepButton;
    @BindView(R.id.live_panel_pause_button) Button _livePanelPauseButton;
    @BindView(R.id.live_panel_stop_button) Button _livePanelStopButton;
    @BindView(R.id.live_panel_select_button) Button _livePanelSelectButton;
    /**
     * Set by setupViews or onAttachedToWindow and nulled on detach; a null value is what tells
     * onAttachedToWindow to bind again.
     */
    private Unbinder unbinder;

    public FakeLocatorLivePanel(Context context) {
        super(context);
        setupViews();
    }

    public FakeLocatorLivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public FakeLocatorLivePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @Override
    public void start(HWGeoLocator locator, Context context) {
        //Start Watching Current Location
        HWObserverHelper.getInstance().startNotify(this,HWGeoLocator.ObservingKeyCurrentLocation, locator,this::onLocationChanged);

        //Initial Set Up
        onLocationChanged();
    }

    @Override
    public void stop() {
        // Removes every observation registered with this panel as observer, undoing the
        // startNotify in start.
        HWObserverHelper.getInstance().stopNotify(this);
    }

    private void onLocationChanged() {
    }

    private void setupViews() {
        //Bind Views
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a root and attachToRoot true, the layout's views become children of this panel, and
        // the returned view is the panel itself.
        View view = inflater.inflate(R.layout.fake_locator_live_panel, this, true);
        this.unbinder = ButterKnife.bind(this, view);
        SharedPreferences prefs = getContext().getSharedPreferences("DebugPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // The fields are null until the bind above, so listeners can only be set after it. Auto
        // and select also send clicks here, but onClick has no case for them, so their clicks
        // change no selection.
        _livePanelAutoButton.setOnClickListener(this);
        _livePanelPlayButton.setOnClickListener(this);
        _livePanelRewindButton.setOnClickListener(this);
        _livePanelStepButton.setOnClickListener(this);
        _livePanelPauseButton.setOnClickListener(this);
        _livePanelStopButton.setOnClickListener(this);
        _livePanelSelectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches on view ids. Each case clears the playback group before selecting one button, so
        // at most one of them shows as selected.
        switch(v.getId())
        {
            case R.id.live_panel_play_button: {
                //Keep the current speed selection when the button is already active
                if (!_livePanelPlayButton.isSelected()) {
                    resetPlayButtons();
                }
                // Trace: if play was not selected, the reset deselects it, so this call only shows
                // the stored speed. If it was already selected, this call advances the speed, for
                // example from index 1 (X3) to 2 (X5), or from 3 (X10) back to 0 (X1).
                _livePanelPlayButton.setSelected(true);
                switch(_livePanelPlayButton.getCountSpeed()) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
                break;
            }
            case R.id.live_panel_rewind_button: {
                resetPlayButtons();
                _livePanelRewindButton.setSelected(true);
                break;
            }
            case R.id.live_panel_step_button: {
                resetPlayButtons();
                _livePanelStepButton.setSelected(true);
                break;
            }
            case R.id.live_panel_pause_button: {
                resetPlayButtons();
                _livePanelPauseButton.setSelected(true);
                break;
            }
            case R.id.live_panel_stop_button: {
                resetPlayButtons();
                _livePanelStopButton.setSelected(true);
                break;
            }
        }
    }

    /**
     * Deselecting the play button also clears its wasSelected flag and sets its label to the play
     * glyph. The next selection therefore shows the stored speed without advancing it. The select
     * button is not part of this group.
     */
    private void resetPlayButtons() {
        _livePanelAutoButton.setSelected(false);
        _livePanelPlayButton.setSelected(false);
        _livePanelRewindButton.setSelected(false);
        _livePanelStepButton.setSelected(false);
        _livePanelPauseButton.setSelected(false);
        _livePanelStopButton.setSelected(false);
    }

    /**
     * Binds the views again when reattached after a detach released them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach, setupViews has already bound the views, so this skips binding a
        // second time. Listeners set in setupViews stay on the child views, so only the fields
        // need restoring.
        if (this.unbinder == null) {
            this.unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Unbinding nulls every bound field. A binding that was already cleared throws
            // IllegalStateException, which is printed and ignored.
            this.unbinder.unbind();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Cleared so that the next onAttachedToWindow binds again.
        this.unbinder = null;
    }
}
