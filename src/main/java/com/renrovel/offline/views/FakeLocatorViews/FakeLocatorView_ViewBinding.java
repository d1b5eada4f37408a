/*
 * Attaches the child views of a FakeLocatorView to its fields by resource id, and detaches them
 * again. The constructor looks up eleven views under a root view and assigns each to the matching
 * field on the target. unbind() reverses this by nulling the same fields. Binding is one-shot:
 * after unbind() the object cannot be reused, and a second unbind() fails.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrovel.cast.android.R;

public class FakeLocatorView_ViewBinding implements Unbinder {
  /**
   * The bound view, kept so unbind() can reach its fields; null after unbind(), which is how a
   * repeated unbind() is detected.
   */
  private FakeLocatorView target;

  @UiThread
  public FakeLocatorView_ViewBinding(FakeLocatorView target) {
    // With no separate root given, the target view itself is searched for its own children.
    this(target, target);
  }

  @UiThread
  public FakeLocatorView_ViewBinding(FakeLocatorView target, View source) {
    this.target = target;

    // Each lookup requires a view with that id under source and of the given class, or binding
    // fails; the quoted text names the field in the failure message.
    target._realPanelLayout = Utils.findRequiredViewAsType(source, R.id.fake_locator_real_panel_layout, "field '_realPanelLayout'", FakeLocatorRealPanel.class);
    target._livePanelLayout = Utils.findRequiredViewAsType(source, R.id.fake_locator_live_panel_layout, "field '_livePanelLayout'", FakeLocatorLivePanel.class);
    target._trackPanelLayout = Utils.findRequiredViewAsType(source, R.id.fake_locator_track_panel_layout, "field '_trackPanelLayout'", FakeLocatorTrackPanel.class);
    target._manualPanelLayout = Utils.findRequiredViewAsType(source, R.id.fake_locator_manual_panel_layout, "field '_manualPanelLayout'", FakeLocatorManualPanel.class);
    target._realPanelButton = Utils.findRequiredViewAsType(source, R.id.real_panel_button, "field '_realPanelButton'", Button.class);
    target._trackPanelButton = Utils.findRequiredViewAsType(source, R.id.track_panel_button, "field '_trackPanelButton'", Button.class);
    target._manualPanelButton = Utils.findRequiredViewAsType(source, R.id.manual_panel_button, "field '_manualPanelButton'", Button.class);
    target._livePanelButton = Utils.findRequiredViewAsType(source, R.id.live_panel_button, "field '_livePanelButton'", Button.class);
    target._closeButton = Utils.findRequiredViewAsType(source, R.id.fake_locator_close, "field '_closeButton'", Button.class);
    target._locationTextView = Utils.findRequiredViewAsType(source, R.id.location_text, "field '_locationTextView'", TextView.class);
    target._mapSwitch = Utils.findRequiredViewAsType(source, R.id.switch_map, "field '_mapSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeLocatorView target = this.target;
    // Checking and nulling target before touching the fields makes unbind() one-shot: a second
    // call throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every field reference leaves the target holding none of the bound views after
    // unbind().
    target._realPanelLayout = null;
    target._livePanelLayout = null;
    target._trackPanelLayout = null;
    target._manualPanelLayout = null;
    target._realPanelButton = null;
    target._trackPanelButton = null;
    target._manualPanelButton = null;
    target._livePanelButton = null;
    target._closeButton = null;
    target._locationTextView = null;
    target._mapSwitch = null;
  }
}
