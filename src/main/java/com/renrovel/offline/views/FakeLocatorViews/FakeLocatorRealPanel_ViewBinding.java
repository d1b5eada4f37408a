/*
 * Binds views for FakeLocatorRealPanel. Its constructor looks up one text view by id in the source
 * view and stores it in the panel's field, and unbind nulls that field. Clearing target first
 * makes a repeat unbind throw IllegalStateException.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrovel.cast.android.R;

public class FakeLocatorRealPanel_ViewBinding implements Unbinder {
  private FakeLocatorRealPanel target;

  @UiThread
  public FakeLocatorRealPanel_ViewBinding(FakeLocatorRealPanel target) {
    this(target, target);
  }

  @UiThread
  public FakeLocatorRealPanel_ViewBinding(FakeLocatorRealPanel target, View source) {
    this.target = target;

    // Bound as a TextView, so any view of that type or a subclass under this id satisfies the
    // lookup.
    target._realPanelText = Utils.findRequiredViewAsType(source, R.id.real_location_button, "field '_realPanelText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FakeLocatorRealPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._realPanelText = null;
  }
}
