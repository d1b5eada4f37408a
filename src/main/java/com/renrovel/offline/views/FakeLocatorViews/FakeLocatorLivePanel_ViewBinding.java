/*
 * Binds views for FakeLocatorLivePanel. The constructor finds each view by id in a source view and
 * writes it straight into the panel's package-visible fields, and unbind nulls the same eight
 * fields. setupViews passes the inflated layout as the source; the one-argument constructor uses
 * the panel itself. The target reference doubles as a one-shot guard: unbind clears it first, so a
 * second unbind throws IllegalStateException, which the panel's onDetachedFromWindow catches.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrovel.cast.android.R;

public class FakeLocatorLivePanel_ViewBinding implements Unbinder {
  private FakeLocatorLivePanel target;

  @UiThread
  public FakeLocatorLivePanel_ViewBinding(FakeLocatorLivePanel target) {
    this(target, target);
  }

  @UiThread
  public FakeLocatorLivePanel_ViewBinding(FakeLocatorLivePanel target, View source) {
    this.target = target;

    target._livePanelText = Utils.findRequiredViewAsType(source, R.id.live_panel_text, "field '_livePanelText'", TextView.class);
    target._livePanelAutoButton = Utils.findRequiredViewAsType(source, R.id.live_panel_auto_button, "field '_livePanelAutoButton'", Button.class);
    // The layout's view under this id must be a FakeLocatorLiveSpeedBtn, not a plain Button, or
    // the typed lookup fails with an exception that names the field given in the description
    // string.
    target._livePanelPlayButton = Utils.findRequiredViewAsType(source, R.id.live_panel_play_button, "field '_livePanelPlayButton'", FakeLocatorLiveSpeedBtn.class);
    target._livePanelRewindButton = Utils.findRequiredViewAsType(source, R.id.live_panel_rewind_button, "field '_livePanelRewindButton'", Button.class);
    target._livePanelStepButton = Utils.findRequiredViewAsType(source, R.id.live_panel_step_button, "field '_livePanelStepButton'", Button.class);
    target._livePanelPauseButton = Utils.findRequiredViewAsType(source, R.id.live_panel_pause_button, "field '_livePanelPauseButton'", Button.class);
    target._livePanelStopButton = Utils.findRequiredViewAsType(source, R.id.live_panel_stop_button, "field '_livePanelStopButton'", Button.class);
    target._livePanelSelectButton = Utils.findRequiredViewAsType(source, R.id.live_panel_select_button, "field '_livePanelSelectButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeLocatorLivePanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even if a later step failed, the guard would already reject a
    // repeat call.
    this.target = null;

    target._livePanelText = null;
    target._livePanelAutoButton = null;
    target._livePanelPlayButton = null;
    target._livePanelRewindButton = null;
    target._livePanelStepButton = null;
    target._livePanelPauseButton = null;
    target._livePanelStopButton = null;
    target._livePanelSelectButton = null;
  }
}
