/*
 * Binds the track panel's view fields. The constructor looks up each id under a source view and
 * casts the result into the matching field of the panel, and unbind nulls those fields again.
 * ButterKnife.bind in the panel locates this class, and the panel stores the instance as its
 * Unbinder. The target reference also serves as a one-shot flag, so a second unbind fails.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrovel.cast.android.R;

public class FakeLocatorTrackPanel_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it first, so a repeated call is detected.
   */
  private FakeLocatorTrackPanel target;

  @UiThread
  public FakeLocatorTrackPanel_ViewBinding(FakeLocatorTrackPanel target) {
    // The panel is itself a View, so it serves as both the target and the root of the lookups.
    this(target, target);
  }

  @UiThread
  public FakeLocatorTrackPanel_ViewBinding(FakeLocatorTrackPanel target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field when the id is missing under source
    // or the view is not of the given class; the 16 lookups run in order, and the first failure
    // stops the rest.
    target._trackPanelPlayButton = Utils.findRequiredViewAsType(source, R.id.track_panel_play_button, "field '_trackPanelPlayButton'", Button.class);
    target._trackPanelRewindButton = Utils.findRequiredViewAsType(source, R.id.track_panel_rewind_button, "field '_trackPanelRewindButton'", Button.class);
    target._trackPanelStepButton = Utils.findRequiredViewAsType(source, R.id.track_panel_step_button, "field '_trackPanelStepButton'", Button.class);
    target._trackPanelPauseButton = Utils.findRequiredViewAsType(source, R.id.track_panel_pause_button, "field '_trackPanelPauseButton'", Button.class);
    target._trackPanelStopButton = Utils.findRequiredViewAsType(source, R.id.track_panel_stop_button, "field '_trackPanelStopButton'", Button.class);
    target._trackPanelSpeedEmulationSwitch = Utils.findRequiredViewAsType(source, R.id.track_panel_speed_switch, "field '_trackPanelSpeedEmulationSwitch'", Switch.class);
    target._trackPanelCourseEmulationSwitch = Utils.findRequiredViewAsType(source, R.id.track_panel_course_switch, "field '_trackPanelCourseEmulationSwitch'", Switch.class);
    target._trackPanelSpeed0Emulation = Utils.findRequiredViewAsType(source, R.id.track_panel_speed_0_button, "field '_trackPanelSpeed0Emulation'", Button.class);
    target._trackPanelSpeed40Emulation = Utils.findRequiredViewAsType(source, R.id.track_panel_speed_40_button, "field '_trackPanelSpeed40Emulation'", Button.class);
    target._trackPanelSpeed80Emulation = Utils.findRequiredViewAsType(source, R.id.track_panel_speed_80_button, "field '_trackPanelSpeed80Emulation'", Button.class);
    target._trackPanelSpeed100Emulation = Utils.findRequiredViewAsType(source, R.id.track_panel_speed_100_button, "field '_trackPanelSpeed100Emulation'", Button.class);
    target._trackPanelSpeed120Emulation = Utils.findRequiredViewAsType(source, R.id.track_panel_speed_120_button, "field '_trackPanelSpeed120Emulation'", Button.class);
    target._trackPanelSpeedOffEmulation = Utils.findRequiredViewAsType(source, R.id.track_panel_speed_off_button, "field '_trackPanelSpeedOffEmulation'", Button.class);
    target._trackPanelSelectButton = Utils.findRequiredViewAsType(source, R.id.track_panel_select_button, "field '_trackPanelSelectButton'", Button.class);
    target._locationsInfoLabel = Utils.findRequiredViewAsType(source, R.id.locations_info_label, "field '_locationsInfoLabel'", TextView.class);
    target._progressBar = Utils.findRequiredViewAsType(source, R.id.track_panel_seekbar, "field '_progressBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeLocatorTrackPanel target = this.target;
    // A second unbind throws here; the panel's onDetachedFromWindow catches this
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views; panel code that touches them afterwards sees null
    // until onAttachedToWindow binds them again.
    target._trackPanelPlayButton = null;
    target._trackPanelRewindButton = null;
    target._trackPanelStepButton = null;
    target._trackPanelPauseButton = null;
    target._trackPanelStopButton = null;
    target._trackPanelSpeedEmulationSwitch = null;
    target._trackPanelCourseEmulationSwitch = null;
    target._trackPanelSpeed0Emulation = null;
    target._trackPanelSpeed40Emulation = null;
    target._trackPanelSpeed80Emulation = null;
    target._trackPanelSpeed100Emulation = null;
    target._trackPanelSpeed120Emulation = null;
    target._trackPanelSpeedOffEmulation = null;
    target._trackPanelSelectButton = null;
    target._locationsInfoLabel = null;
    target._progressBar = null;
  }
}
