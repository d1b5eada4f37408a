/*
 * Binds views for FakeLocatorManualPanel. The constructor looks up thirteen buttons by id in a
 * source view and assigns them directly to the panel's package-visible fields; unbind sets the
 * same fields back to null. setupViews supplies the inflated layout as the source. The
 * ButterKnife.bind(this) call in onAttachedToWindow binds against the panel itself, which is also
 * what the one-argument constructor does. The stored target is the only state: non-null means the
 * binding is live.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrovel.cast.android.R;

public class FakeLocatorManualPanel_ViewBinding implements Unbinder {
  private FakeLocatorManualPanel target;

  @UiThread
  public FakeLocatorManualPanel_ViewBinding(FakeLocatorManualPanel target) {
    // The panel is both target and source, so the ids are searched among the panel's own
    // descendants.
    this(target, target);
  }

  @UiThread
  public FakeLocatorManualPanel_ViewBinding(FakeLocatorManualPanel target, View source) {
    // Stored first so that unbind can later find and clear the same object.
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is missing from the
    // source or the view is not a Button. A layout without any one of the thirteen ids makes the
    // whole binding fail.
    target._manualPanelPlayButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_play_button, "field '_manualPanelPlayButton'", Button.class);
    target._manualPanelStepButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_step_button, "field '_manualPanelStepButton'", Button.class);
    target._manualPanelPauseButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_pause_button, "field '_manualPanelPauseButton'", Button.class);
    target._manualPanelCourseUpButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_up_button, "field '_manualPanelCourseUpButton'", Button.class);
    target._manualPanelCourseUpLeftButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_up_left_button, "field '_manualPanelCourseUpLeftButton'", Button.class);
    target._manualPanelCourseUpRightButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_up_right_button, "field '_manualPanelCourseUpRightButton'", Button.class);
    target._manualPanelCourseLeftButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_left_button, "field '_manualPanelCourseLeftButton'", Button.class);
    target._manualPanelCourseRightButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_right_button, "field '_manualPanelCourseRightButton'", Button.class);
    target._manualPanelCourseDownButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_down_button, "field '_manualPanelCourseDownButton'", Button.class);
    target._manualPanelCourseDownLeftButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_down_left_button, "field '_manualPanelCourseDownLeftButton'", Button.class);
    target._manualPanelCourseDownRightButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_down_right_button, "field '_manualPanelCourseDownRightButton'", Button.class);
    // The latitude and longitude buttons only open dialogs, but they are bound the same way as the
    // others so their listeners can be set.
    target._manualPanelSetLatButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_set_lat_button, "field '_manualPanelSetLatButton'", Button.class);
    target._manualPanelSetLonButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_set_lon_button, "field '_manualPanelSetLonButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeLocatorManualPanel target = this.target;
    // A second unbind reaches this check with target null and throws. The panel's
    // onDetachedFromWindow catches that exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any field, so the binding counts as spent even partway through.
    this.target = null;

    // Nulls exactly the fields the constructor assigned, in the same order. After this the panel's
    // button fields stay null until it binds again.
    target._manualPanelPlayButton = null;
    target._manualPanelStepButton = null;
    target._manualPanelPauseButton = null;
    target._manualPanelCourseUpButton = null;
    target._manualPanelCourseUpLeftButton = null;
    target._manualPanelCourseUpRightButton = null;
    target._manualPanelCourseLeftButton = null;
    target._manualPanelCourseRightButton = null;
    target._manualPanelCourseDownButton = null;
    target._manualPanelCourseDownLeftButton = null;
    target._manualPanelCourseDownRightButton = null;
    target._manualPanelSetLatButton = null;
    target._manualPanelSetLonButton = null;
  }
}
